/*
 * Builds the number-identity row: the identity text, plus a source line. The source line prefers
 * the item's source text and falls back to a count of marking users, with the count shown in
 * green.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultNumberInfoViewGenerator extends ResultBaseViewGenerator{

	public ResultNumberInfoViewGenerator(Context context) {
		super(context, R.layout.valdatra_search_result_number_info, null);
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
	    //号码身份
		TextView identity = (TextView)view.findViewById(R.id.search_number_info_identity);
		identity.setText(item.getNumberIdentity());
		//标记信息
		TextView info_source = (TextView)view.findViewById(R.id.search_number_info_source);
		String source = item.getNumberInfoSource();
		// The line is hidden only when there is neither source text nor a nonzero count.
		if(TextUtils.isEmpty(source)&&item.getNumberInfoAmount()==0){
			info_source.setVisibility(View.GONE);
		}else{
			info_source.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(source)){
				info_source.setText(source);
			}else{
				String markNumber = String.valueOf(item.getNumberInfoAmount());
				int length = markNumber.length();

				// For example, an amount of 128 gives "128 位用户标记" with length 3, so only the
				// digits get the green span.
				SpannableString markInfo = new SpannableString(String.format("%s%s", markNumber," 位用户标记"));
				markInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#2D7800")), 0,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				info_source.setText(markInfo);
			}
		}
		
		return view;
	}

}
