package com.evrovan.valdatra.app.misc.appinfo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.evrovan.valdatra.core.sys.ValdatraSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the phone.
 */
public final class AppInfoManager {
	private AppInfoManager() {
	}

	/**
	 * True when the package is installed.
	 */
	public static boolean isTargetAppExists(String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The launcher activities of all installed apps; never null.
	 */
	public static List<ResolveInfo> getAllLaunchable() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		return list != null ? list : new ArrayList<ResolveInfo>();
	}

	private static PackageManager getPackageManager() {
		return ValdatraSystem.getCurrent().getAppContext().getPackageManager();
	}
}
