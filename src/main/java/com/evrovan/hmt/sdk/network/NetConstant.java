/*
 * Holds the service endpoints and shared request helpers for the network classes. mBeTest chooses
 * between test and production hosts in every URL getter, and each host passes through
 * NetworkTaskInfoManager.host. getHRV caches the device parameter string, isHaveValdatra checks
 * for an installed package, and notifyShortRing posts the download notification that CheckNumber
 * triggers.
 */
package com.evrovan.hmt.sdk.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.util.PhoneInfo;
import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;

import java.util.List;

public class NetConstant {
	private static final String URL = "http://" + NetworkTaskInfoManager.host("data.numbers.example") + "/";
	private static final String TEST_URL = "http://" + NetworkTaskInfoManager.host("203.0.113.10") + "/filterNew/";
	private static final String TEST_IP = "http://" + NetworkTaskInfoManager.host("203.0.113.10") + "/";
	public static final String VERSION = "1.2";

	// php
	public static final String check_number_php = "sdk_query.php";
	public static final String mark_tag_php = "upload_number.php";
	public static final String CHECK_UPDATE_PHP = "query_update.php";
	private static final String update_success = "reportDownload.php";

	/**
	 * While false, each getter below returns its production URL; setting it true switches all of
	 * them to test hosts at once.
	 */
	private static boolean mBeTest = false;

	public static String getURL() {
		return mBeTest ? TEST_URL : URL;
	}

	public static String getUpdateSuccessUrl() {
		return mBeTest ? test_update_success : url_update_success;
	}
	
	// 查询网址
	private static final String url_query_hint_php = "http://" + NetworkTaskInfoManager.host("data.numbers.example") + "/search/sug.php";
	private static final String test_query_hint_php = "http://" + NetworkTaskInfoManager.host("203.0.113.10") + "/NumberSearch/sug.php";

	/**
	 * Returns Object rather than String, so callers must convert the value themselves.
	 */
	public static Object getSearchHintUrl() {
		return mBeTest ? test_query_hint_php : url_query_hint_php;
	}

	private static final String test_search_number_php = "http://" + NetworkTaskInfoManager.host("10.134.33.171") + "/search/search_number_sdk.php";
	private static final String url_search_number_php = "http://" + NetworkTaskInfoManager.host("data.numbers.example") + "/search/search_number_sdk.php";

	public static String getSearchNumberUrl() {
		return mBeTest ? test_search_number_php : url_search_number_php;
	}
	
	private static final String test_update_success = "http://" + NetworkTaskInfoManager.host("203.0.113.10") + "/filterNew/reportDownload.php";
	private static final String url_update_success = "http://" + NetworkTaskInfoManager.host("data.numbers.example") + "/reportDownload.php";
	
	/**
	 * With mBeTest false and parames "abc", this gives getURL() +
	 * "sdk_query.php?v=1.2&s=op&parames=abc". The test branch uses its own host rather than
	 * TEST_URL.
	 */
	public static String getCheckNumberUrl(String parames) {
		StringBuffer sb = new StringBuffer();
		if (mBeTest) {
			sb.append("http://" + NetworkTaskInfoManager.host("10.14.135.90") + "/trunk/");
		} else {
			sb.append(NetConstant.getURL());
		}
		sb.append(check_number_php).append("?").append("v=")
				.append(NetConstant.VERSION).append("&").append("s=")
				.append("op");
		sb.append("&parames=");
		sb.append(parames);
		return sb.toString();
	}

	private static String mStrHRV = null;

	// 拼接设备与渠道参数（hid、is、r、dev、appvers），首次生成后缓存
	public static String getHRV(Context context) {
		// The string is rebuilt only while the cache is empty. Once filled it is not refreshed, so
		// later IMSI or channel changes do not show up in requests.
		if (TextUtils.isEmpty(mStrHRV)) {
			StringBuffer sb = new StringBuffer("");
			sb.append("hid=").append(
					PhoneInfo.getInstance().getIMEI(context));
			String imsi = PhoneInfo.getInstance().getIMSI(
					context);
			if (!TextUtils.isEmpty(imsi)) {
				sb.append("&is=").append(imsi);
			}
			sb.append("&r=").append(
					PhoneInfo.getInstance().getChannelCode(context));
			sb.append("&dev=android");
			sb.append("&appvers=").append(
					PhoneInfo.getInstance().getBuildCode(context));
			mStrHRV = sb.toString();
		}
		return mStrHRV;
	}

	public static boolean isHaveValdatra(Context context) {
		boolean result = false;
		// Walks every installed package and returns at the first exact name match, so the cost
		// grows with the number of installed packages.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		int count = pinfo.size();
		for (int i = 0; i < count; i++) {
			PackageInfo p = pinfo.get(i);
			if (p.packageName.equals("com.sg.valdatra")) {
				return true;
			}
		}
		return result;
	}
	
	public static void notifyShortRing(Context context,String downloadUrl) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = "搜狗号码通，欢迎下载";
		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(downloadUrl));
		// The intent is pinned to one browser activity class, so tapping the notification works
		// only where that component exists.
		notificationIntent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		CharSequence contentTitle = "搜狗号码通，欢迎下载";
		CharSequence contentText = "阻止不靠谱的电话";
		// setLatestEventInfo is gone from the SDK; the builder sets the same fields.
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).build();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// With a fixed ID, a new notification replaces one still showing instead of adding
		// another.
		int ID_DOWNLOADING_NOTIFY = 9999;
		mNotificationManager.notify(ID_DOWNLOADING_NOTIFY, notification);
	}
}
