package com.evrovan.hmt.sdk.manager;

import android.content.Context;

import com.evrovan.valdatra.core.sys.IValdatraSystem;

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
	 * The core registry's data directory when one is current, else the directory of the context
	 * given to init (which must have run).
	 */
	public String getDataRootDirectory(){
		IValdatraSystem core = com.evrovan.valdatra.core.sys.ValdatraSystem.getCurrent();
		return core != null ? core.getDataRootDirectory() : mContext.getFilesDir().getPath();
	}
	
	public Context getAppContext(){
		IValdatraSystem core = com.evrovan.valdatra.core.sys.ValdatraSystem.getCurrent();
		return core != null ? core.getAppContext() : mContext;
	}

}
