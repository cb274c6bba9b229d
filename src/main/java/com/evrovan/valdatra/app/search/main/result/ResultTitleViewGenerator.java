/*
 * Builds a section-title row in the result list, filling its one TextView with the item's title;
 * it needs no Activity or picture callback.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultTitleViewGenerator extends ResultBaseViewGenerator{

	public ResultTitleViewGenerator(Context context) {
		super(context, R.layout.valdatra_search_result_title, null);
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
		TextView titleTv = (TextView)view.findViewById(R.id.result_title_tv);
		titleTv.setText(item.getTitle());
		return view;
	}

}
