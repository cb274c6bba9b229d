package com.evrovan.valdatra.app.sys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ISysInfo;

/**
 * Device and build facts of this app. No caller asks for the channel code or the displayed
 * version, so the settings and the two raw resources given at construction are not read.
 */
public class SysInfoImp implements ISysInfo {
	private final Context mContext;

	public SysInfoImp(Context context, ISettingService settings, int channelRawId,
			int displayedVersionRawId) {
		mContext = context;
	}

	@Override
	public String getIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	@Override
	public boolean higherThanKirKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	@Override
	public boolean isDualCard() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getPhoneCount() > 1;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public int getBuildNumber() {
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
