/*
 * Builds a plain merchant row, hidden unless both name and number are present. It shows the name
 * with each hit word highlighted in green, the number, and a distance label that is hidden for
 * negative values.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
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

public class ResultNormalViewGenerator extends ResultBaseViewGenerator{

	public ResultNormalViewGenerator(Context context,Activity ac) {
		super(context, R.layout.valdatra_search_result_normal,ac);
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
		// Both the name and the number are required; a missing one collapses the row.
		if(TextUtils.isEmpty(item.getMerchantName())||TextUtils.isEmpty(item.getMerchantNumber())){
			view.setVisibility(View.GONE);
		}else {
			view.setVisibility(View.VISIBLE);
			TextView merchantName = (TextView)view.findViewById(R.id.nom_merchant_name);
			String merchantNameStr = item.getMerchantName();
			SpannableString colorName = new SpannableString(merchantNameStr);
			//命中词高亮
			String[] hitWordsArray = item.getHitWordArray();
			if(hitWordsArray!=null) {
				for (String hitWord:hitWordsArray){
                    // Matching is case-insensitive and finds only the first occurrence. For
                    // example, the name "Pizza Hut" with the hit word "hut" gives pos 6, so
                    // characters 6 to 9 are coloured.
                    int pos = merchantNameStr.toUpperCase().indexOf(hitWord.toUpperCase());
                    if (pos != -1){
                        int length = hitWord.length();
                        colorName.setSpan(new ForegroundColorSpan(Color.rgb(46, 121, 0)), pos, pos + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
				}
			}
			merchantName.setText(colorName);

			//设置地址信息
			TextView merchantNumber = (TextView)view.findViewById(R.id.nom_merchant_number);
			merchantNumber.setText(item.getMerchantNumber());
			//设置距离
			TextView merchantDistance = (TextView)view.findViewById(R.id.normal_distance);
			// A negative value means no label; otherwise ResultHelper formats it into m or km.
			if (item.getMerchantDistance() < 0){
				merchantDistance.setVisibility(View.GONE);
			}else{
				merchantDistance.setVisibility(View.VISIBLE);
				merchantDistance.setText(ResultHelper.getDistance(item.getMerchantDistance()));
			}

		}
		
		
		return view;
	}

}
