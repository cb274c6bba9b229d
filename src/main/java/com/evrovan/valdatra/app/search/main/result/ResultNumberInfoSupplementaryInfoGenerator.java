/*
 * Builds a label row whose small image is a drawable resource id from the item and whose text is
 * the item's supplementary info.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultNumberInfoSupplementaryInfoGenerator extends ResultBaseViewGenerator{

	public ResultNumberInfoSupplementaryInfoGenerator(Context context) {
		super(context, R.layout.valdatra_search_result_number_supplementary_info, null);
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
		//标签小图
		ImageView supplementary = (ImageView)view.findViewById(R.id.supplementary_img);
		// The background is set on every call, so a reused row never keeps the previous item's
		// image.
		supplementary.setBackgroundResource(item.getNumebrInfoSupplementaryImg());
		//标签文字
		TextView supplementary_info_tv = (TextView)view.findViewById(R.id.supplementary_info_tv);
		supplementary_info_tv.setText(item.getNumberInfoSupplementary());
		return view;
	}

}
