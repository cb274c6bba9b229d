/*
 * Supplies device and app identifiers through a lazily created shared instance. The IMEI is cached
 * and falls back to an MD5 hash of the Wi-Fi MAC address when the telephony ID is empty or zero.
 * The IMSI is cached after the first non-null answer. The version name comes from the package
 * manager.
 */
package com.evrovan.hmt.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneInfo {
	private static PhoneInfo instance = null;

	private String IMEI = null;
	private String IMSI = null;

	public static PhoneInfo getInstance() {
		if (instance == null) {
			instance = new PhoneInfo();
		}

		return instance;
	}

	public Object getIMEI(Context context) {
		// The value is queried again whenever the cached one is empty or zero. Once a usable ID is
		// stored, later calls skip the system services.
		if (TextUtils.isEmpty(IMEI)||isZero(IMEI)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = tm.getDeviceId();
			
			if(TextUtils.isEmpty(IMEI)||isZero(IMEI)) {
				String mac = getMacAddress(context);
				// The fallback is the 32-character hex MD5 of the MAC string. If the MAC is empty,
				// the empty or zero device ID stays cached.
				if(!TextUtils.isEmpty(mac))
					IMEI = MD5Util.md5Encoding(mac.getBytes());
			}
			
		}

		return IMEI;
	}

	private String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String getIMSI(Context context) {
		// A null answer is not cached, so the next call queries again.
		if (IMSI == null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			IMSI = tm.getSubscriberId();
		}

		return IMSI;
	}

	public String getChannelCode(Context context) {
		return "11314";
	}

	public String getBuildCode(Context context) {
		return getAppVersionName(context);
	}

	public static String getAppVersionName(Context context) {
		// "..." is returned when the version name is empty or the package lookup throws.
		String versionName = "...";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "...";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * True only for strings that parse as an int equal to 0, e.g. "000000000000000". A typical
	 * 15-digit ID overflows int, so parseInt throws and the result is false.
	 */
	public static boolean isZero(String str){
		boolean flag = false;
		
		try {
			int val = Integer.parseInt(str);
			if(val==0)
				flag = true;
		} catch (NumberFormatException e) {
		}
		
		return flag;
	}
}
