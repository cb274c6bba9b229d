/*
 * Builds the "more" row of the result list, which has a single TextView and needs no Activity.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultMoreViewGenerator extends ResultBaseViewGenerator{

	public ResultMoreViewGenerator(Context context) {
		super(context, R.layout.valdatra_search_result_new_more, null);
	}

	/**
	 * An empty moreText restores the default text the TextView had in the layout.
	 */
	@Override
	public View fullFillView(ResultItem item, View view) {
		TextView more = (TextView)view.findViewById(R.id.more);
		String moreText = item.getMoreText();
		// Before any setText, the layout's own text is stored once in a tag keyed by R.id.more. A
		// reused view can then still restore that text after showing another item's text.
		if(more.getTag(R.id.more) == null){
			more.setTag(R.id.more, more.getText());
		}
		if(!TextUtils.isEmpty(moreText)){ //如果分类结果类型为空"",取默认更多样式
			more.setText(moreText);
		}else{
			more.setText((CharSequence)more.getTag(R.id.more));
		}
		return view;
	}

}
