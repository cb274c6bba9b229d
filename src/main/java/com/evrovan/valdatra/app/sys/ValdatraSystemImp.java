package com.evrovan.valdatra.app.sys;

import android.content.Context;

import com.evrovan.valdatra.core.sys.ISysInfo;
import com.evrovan.valdatra.core.sys.IValdatraSystem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's service registry.
 */
public class ValdatraSystemImp implements IValdatraSystem {
	private final Context mContext;
	private final ISysInfo mSysInfo;
	private final ConcurrentHashMap<Class<?>, Object> mServices = new ConcurrentHashMap<Class<?>, Object>();

	public ValdatraSystemImp(Context context, ISysInfo sysInfo) {
		mContext = context;
		mSysInfo = sysInfo;
	}

	/** The registered service, or null when none is registered under the key. */
	@Override
	public <T> T getService(Class<T> key) {
		return key.cast(mServices.get(key));
	}

	public <T> void addService(Class<T> key, T service) {
		mServices.put(key, service);
	}

	@Override
	public Context getAppContext() {
		return mContext;
	}

	@Override
	public String getDataRootDirectory() {
		return mContext.getFilesDir().getPath();
	}

	@Override
	public ISysInfo getSysInfo() {
		return mSysInfo;
	}
}
