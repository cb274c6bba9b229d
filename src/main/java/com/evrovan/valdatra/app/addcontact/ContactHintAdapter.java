package com.evrovan.valdatra.app.addcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Contact hints ("name:number" or names) for a drop-down or list; each row is the given layout,
 * whose root is a TextView.
 */
public class ContactHintAdapter extends BaseAdapter implements Filterable {
	private final LayoutInflater mInflater;
	private final int mLayoutRes;
	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayList<String> mShown = mList;
	private Filter mFilter;

	public ContactHintAdapter(Context context, int layoutRes) {
		mInflater = LayoutInflater.from(context);
		mLayoutRes = layoutRes;
	}

	public void setList(ArrayList<String> list) {
		mList = list != null ? list : new ArrayList<String>();
		mShown = mList;
	}

	/**
	 * A single hint replaces the list.
	 */
	public void setList(String hint) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(hint);
		setList(list);
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public String getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView : mInflater.inflate(mLayoutRes, parent, false));
		tv.setText(getItem(position));
		return tv;
	}

	/**
	 * Keeps the hints that start with the typed text, so a hint for a name no longer typed goes.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<String> all = mList;
					ArrayList<String> shown = new ArrayList<String>();
					String prefix = constraint == null ? "" : constraint.toString().trim();
					for (String s : all) {
						if (s != null && s.startsWith(prefix)) {
							shown.add(s);
						}
					}
					FilterResults results = new FilterResults();
					results.values = shown;
					results.count = shown.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mShown = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
