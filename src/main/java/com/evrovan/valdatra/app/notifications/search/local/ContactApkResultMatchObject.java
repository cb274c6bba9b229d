package com.evrovan.valdatra.app.notifications.search.local;

import com.evrovan.valdatra.framework.bigram.ResultMatchObj;

import java.util.ArrayList;

/**
 * Result holding contact matches in the base class and app matches alongside.
 */
public class ContactApkResultMatchObject extends ResultMatchObj {
	private ArrayList<Object> mApkMatch;

	public ContactApkResultMatchObject(ArrayList<Object> contactResult,
			String query, ArrayList<Object> list) {
		super(contactResult, query);
		// A null app list becomes an empty one, so getApkMatch never returns null. The contact
		// list is passed on as given.
		mApkMatch = list == null ? new ArrayList<Object>(0) : list;
	}

	public ArrayList<Object> getContactMatch(){
		return getResultMatchDatas();
	}

	public ArrayList<Object> getApkMatch(){
		return mApkMatch;
	}

}
