package com.evrovan.valdatra.message.presentation.basic;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.core.sys.ValdatraSystem;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList; subclasses write getView with mInflater, which uses the app
 * context so that no Context needs to be passed in.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater = LayoutInflater.from(ValdatraSystem.getCurrent().getAppContext());

	private ArrayList<T> mData = new ArrayList<T>();

	public void setData(ArrayList<T> data) {
		mData = data != null ? data : new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
