package com.evrovan.hmt.sdk.manager;

import android.content.Context;

public class ValdatraSystem {
	private static ValdatraSystem instance;
	private Context mContext;
	
	public static ValdatraSystem getCurrent(){
		if(instance == null){
			instance = new ValdatraSystem();
		}
		return instance;
	}
	
	public void init(Context context) {
		mContext = context;
	}
	
	/**
	 * Needs init first. Before that, mContext is null and this call throws NullPointerException.
	 */
	public String getDataRootDirectory(){
		return mContext.getFilesDir().getPath();
	}
	
	public Context getAppContext(){
		return mContext;
	}

}
