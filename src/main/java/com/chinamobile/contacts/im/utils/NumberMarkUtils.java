/*
 * Looks up a phone number's mark through the HMT SDK and posts any hit to a caller's Handler. It
 * tries the local database before the network. getInstance creates one shared object whose
 * constructor initializes the SDK only if it is not already initialized, and checkNumberMark then
 * reuses that SDK instance for every lookup.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.contacts.im.bean.MarkNumberInfo;
import com.evrovan.hmt.sdk.manager.HMTNumber;
import com.evrovan.hmt.sdk.manager.HmtSdkManager;

public class NumberMarkUtils {
	private Context mContext;
	
	private HmtSdkManager mHtmInstance;
	public static NumberMarkUtils numberMarkUtils;
	
	private NumberMarkUtils(Context context) {
		this.mContext = context;
		mHtmInstance = HmtSdkManager.getInstance();
		if (!mHtmInstance.isInit()) {
			mHtmInstance.init(this.mContext);
		}
	}
	
	/**
	 * Creates the shared instance lazily, so the context of the first call is kept and contexts
	 * passed later are ignored.
	 */
	public static NumberMarkUtils getInstance(Context ctx){
		if (null == numberMarkUtils) {
			numberMarkUtils = new NumberMarkUtils(ctx);
		}
		return numberMarkUtils;
	}
	
	/**
	 * Sends message what 0 carrying a MarkNumberInfo when a mark is found. Numbers under three
	 * characters send nothing, as do misses in both sources and local misses while offline. Any
	 * exception, including the one a null number raises at length(), is only printed.
	 */
	public void checkNumberMark (Handler mHandler, String number) {
		try {
			if (number.length() >= 3) {
				MarkNumberInfo info = new MarkNumberInfo();
				HMTNumber hmtNumber = mHtmInstance.checkNumberFromLocal(number);
				if (hmtNumber != null) {
					info.setHMTNumber(hmtNumber);
					mHandler.obtainMessage(0, info).sendToTarget();
				} else {
					if (ApplicationUtils.isNetworkAvailable(mContext)) {
						hmtNumber = mHtmInstance.checkNumberFromNet(number);
						if (hmtNumber != null) {
							info.setHMTNumber(hmtNumber);
							mHandler.obtainMessage(0, info).sendToTarget();
						} else {
							LogUtils.i("jjw", "hmtNumber == null");
						}
					}
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
