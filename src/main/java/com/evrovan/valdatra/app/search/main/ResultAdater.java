/*
 * Feeds search results to a list, handing each ResultItem to a ResultViewGenerator that picks a
 * layout by the item's result type. Each built row is tagged with that result type, so that on
 * recycling the generator can tell whether a convertView fits. An item with no matching generator
 * becomes a hidden placeholder view. appendData drops the current last entry through removeMore
 * before adding the next page.
 */
package com.evrovan.valdatra.app.search.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;

import java.util.ArrayList;

public class ResultAdater extends BaseAdapter{
	private ArrayList<ResultItem> mList = new ArrayList<ResultItem>();
	private ResultViewGenerator rvCreator; 
	
	public ResultAdater(Context context, Activity ac, PictureManager.OnPictureDownloadFinished opf) {
		rvCreator =new ResultViewGenerator(ac, opf);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ResultItem getItem(int position) {
		return mList != null && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		
		ResultItem item = getItem(position);
		if (item != null) {
			// The generator reuses convertView only when its tag matches this item's result type.
			resultView = rvCreator.generateView(item, resultView);
			if(resultView!=null){
				//set tag
				resultView.setTag(Integer.valueOf(item.getResultType()));
			}
		}
		
		// A ListView needs a non-null row, so a GONE empty View is returned when no generator
		// applies.
		if(resultView==null){
			resultView = new View(parent.getContext());
			resultView.setVisibility(View.GONE);
		}
		return resultView;
	}

	public void setData(ArrayList<ResultItem> list) {
		mList = list;
	}

	public void appendData(ArrayList<ResultItem> list) {
		// removeMore already calls notifyDataSetChanged, so the items added after it are not part
		// of that notification.
		removeMore();
		mList.addAll(list);
	}
	
	public ArrayList<ResultItem> getData() {
		return mList;
	}

	public void removeMore() {
		// On an empty list only the change notification happens.
		if(!mList.isEmpty()){
			mList.remove(mList.size() - 1);
		}
		this.notifyDataSetChanged();
	}

	public boolean hasData() {
		return ! mList.isEmpty();
	}

}
