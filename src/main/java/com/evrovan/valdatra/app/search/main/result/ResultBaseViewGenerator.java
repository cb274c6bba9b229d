/*
 * Base class for the list-row builders. generateView inflates the subclass's layout only when no
 * recycled view is passed in. It then has fullFillView bind the ResultItem onto that view and
 * returns the same view, ignoring fullFillView's return value.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;

public abstract class ResultBaseViewGenerator {
	
	protected Context context;
	
	private int layoutId;
	
	protected Activity ac;
	
	protected PictureManager.OnPictureDownloadFinished opf;
	
	public ResultBaseViewGenerator(Context context,int layoutId,Activity ac){
		this.layoutId = layoutId;
		this.context = context;
		this.ac = ac;
	}
	
	public View generateView(ResultItem item, View view){
		// A non-null view is reused as it is, so each fullFillView must reset every field it
		// touches.
		if(view==null){
			view = LayoutInflater.from(context).inflate(layoutId, null);
		}
		fullFillView(item,view);
		return view;
	}
	
	protected abstract View fullFillView(ResultItem item, View view);
}
