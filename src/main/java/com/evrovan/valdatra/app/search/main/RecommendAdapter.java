/*
 * Backs a suggestion list of strings, drawing each row as a SimpleListItem whose title shows the
 * first occurrence of the text set through setPre in green. Callers replace the data with setList
 * and must set the prefix before rows render, since getView reads mPre for every non-empty row.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.app.ui.widget.SimpleListItem;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter{
	private ArrayList<String> mList = new ArrayList<String>();
	private String mPre;
	
	public RecommendAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		// A position at or past the end yields null, and getView then leaves that row's title as
		// it was.
		return mList != null && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null != v) {
		} else {
			v = new SimpleListItem(parent.getContext());
		}
		
		String txt = getItem(position);
		if(!TextUtils.isEmpty(txt)){
			SpannableString s = new SpannableString(txt);
			// Only the first match is coloured: with prefix "ab" and text "xabab", indexOf gives
			// 1, so indices 1 to 3 turn green.
			if(txt.length()>=mPre.length()){
				int start=txt.indexOf(mPre);
				if(start>=0){
					s.setSpan(new ForegroundColorSpan(Color.rgb(45, 120, 0)),start ,start + mPre.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			((SimpleListItem)v).setTitle(s);
		}
		
		return v;
	}

	public void setList(ArrayList<String> mList) {
		this.mList = mList;
	}
	
	public void setPre(String pre){
		mPre=pre;
	}
	
}
