/*
 * Builds a nearby-search row that shows only the display name of the item's nearby entry.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultNearbyViewGenerator extends ResultBaseViewGenerator{

	public ResultNearbyViewGenerator(Context context) {
		super(context, R.layout.valdatra_search_result_search_nearby, null);
	}

	@Override
	protected View fullFillView(ResultItem item, View view) {
		
		TextView nearByName = (TextView)view.findViewById(R.id.near_by_name);
		// getNearByItem() is used without a check, so items sent to this row must carry a nearby
		// entry.
		nearByName.setText(item.getNearByItem().getDisplayName());
		return view;
	}

}
