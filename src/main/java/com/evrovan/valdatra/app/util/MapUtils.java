/*
 * Opens a point of interest in an installed map app chosen by package name; showPOI and
 * showPoiInBroswer return false on every call.
 */
package com.evrovan.valdatra.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.valdatra.app.misc.appinfo.AppInfoManager;

public class MapUtils {
	public static final String MAP_APK_NAME_SOGOU = "com.evrovan.map.android.maps";
	public static final String MAP_APK_NAME_BAIDU = "com.baidu.BaiduMap";
	public static final String MAP_APK_NAME_AMAP = "com.autonavi.minimap";
	
	/**
	 * Returns true only when the app is installed and startActivity succeeds. Any exception, such
	 * as no matching activity, yields false.
	 */
	public static boolean showPoiInApp(Context c, PoiUriInfoGenerator gen) {
		if (AppInfoManager.isTargetAppExists(gen.getApkName())) {
			try {
				Intent out = new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse(gen.genUriStr());
				out.setPackage(gen.getApkName());
				out.setData(uri);
				c.startActivity(out);
				return true;
			} catch (Exception ex) {
			}
		}
		return false;
	}
	
	public static boolean showPOI(double lat, double lon) {
		return false;
	}
	
	public static boolean showPoiInBroswer(String poiName){
		return false;
	}

	/**
	 * Subclasses build the URI string for one map app. The package name, fixed at construction,
	 * serves both the install check and the intent's target package.
	 */
	abstract class PoiUriInfoGenerator {
		private String apkName;

		public PoiUriInfoGenerator(String apkName) {
			this.apkName = apkName;
		}

		abstract public String genUriStr();

		public String getApkName() {
			return apkName;
		}
	}

}
