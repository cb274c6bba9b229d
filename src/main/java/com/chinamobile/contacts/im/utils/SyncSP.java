/*
 * Keeps contact-sync settings and status flags in one preference file, "setting_contact_sync",
 * obtained through CloudSharedPreferences. Each accessor calls getSP and reads or writes a single
 * key, except the sync interval pair, which is written as two keys in one edit. Each getter's
 * default is what callers see until the matching setter has run. Some setters call commit()
 * themselves; others pass the editor to CloudSharedPreferences.preferencesCommit.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncSP {
	/**
	 * Every getter and setter in this class goes through here, so changing the file name moves all
	 * stored settings to a new, empty store.
	 */
	public static SharedPreferences getSP(Context ctx) {
		return CloudSharedPreferences.getSharedPreferences(ctx, "setting_contact_sync");
	}
	
	
	
	static public void clearSPCache() {//清除SharedPreferences缓存
		// Uses the same file name as getSP, so it names the store that every accessor here uses.
		CloudSharedPreferences.cleareSPCache("setting_contact_sync");
	}

	//--------------------------------setter------------------------------------
	static public boolean saveAutoSyncIntervalData(Context ctx, long time, int type) {//保存同步的时间间隔
		SharedPreferences sPreferences = getSP(ctx);
		return sPreferences.edit().putInt("sync_type", type).putLong(
				"sync_starttime", time).commit();
	}
	
	static public boolean clearAuthSyncIntervalData(Context ctx) {//清除保存同步的时间间隔
		SharedPreferences sPreferences = getSP(ctx);
		// Writing -1 to both keys matches the getters' defaults, so a cleared interval reads the
		// same as one that was never saved.
		return sPreferences.edit().putInt("sync_type", -1).putLong(
				"sync_starttime", -1).commit();
	}

	static public int getAutoSyncInterval(Context ctx) {//获取同步的间隔并反回

		// -1 means no interval type has been saved, or it has been cleared.
		return getSP(ctx).getInt("sync_type", -1);
	}
	
	static public long getAutoSyncIntervalTime(Context ctx) {//获取同步启动时间
		return getSP(ctx).getLong("sync_starttime", -1);
	}
	
	
	static public void saveContactSyncStatus(Context ctx,int status) {
		// Unlike the blackwhite setters, this one finishes through
		// CloudSharedPreferences.preferencesCommit instead of calling commit() itself, and it
		// returns nothing.
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putInt("current_sync_status_ext", status));
	}
	static public int getContactSyncStatus(Context ctx) {
		// Reads 3 when no status has been stored.
		return getSP(ctx).getInt("current_sync_status_ext", 3);
	}
	
	
	/*****blackwhite******/
	static public void setBlackWhiteSwitchStatus(Context ctx,boolean status) {
		// commit() writes synchronously, and its result is discarded here.
		getSP(ctx).edit().putBoolean("setting_blackwhite_status", status).commit();
	}
	static public boolean getBlackWhiteSwitchStatus(Context ctx) {
		return getSP(ctx).getBoolean("setting_blackwhite_status", false);
	}
	
	static public void setBlackWhiteFirstStatus(Context ctx,boolean status) {
		getSP(ctx).edit().putBoolean("blackwhite_status_first", status).commit();
	}
	static public boolean getBlackWhiteFirstStatus(Context ctx) {
		// Defaults to true, so before anything is saved the caller sees the first-time state.
		return getSP(ctx).getBoolean("blackwhite_status_first", true);
	}
	
	//记录云端通讯录个数
	static public void saveRemoteContactCount(Context ctx,int result) {
		getSP(ctx).edit().putInt("contact_cloud_count", result).commit();
	}
	static public int getRemoteContactCount(Context ctx) {
		// -1 marks a count that has not been saved yet, which is different from a real count of 0.
		return getSP(ctx).getInt("contact_cloud_count", -1);
	}
	
	//记录云端黑白名单个数
		static public void saveRemoteBlackWhiteCount(Context ctx,int result) {
			getSP(ctx).edit().putInt("blackwhite_cloud_count", result).commit();
		}
		static public int getRemoteBlackWhiteCount(Context ctx) {
			return getSP(ctx).getInt("blackwhite_cloud_count", -1);
		}
		
		static public void saveFirstAutoSync(Context ctx, String strSubscriberId, boolean value) {
			// The key is the fixed prefix joined with strSubscriberId, so each subscriber gets its
			// own flag; a null id becomes the text "null" inside the key. This key is separate
			// from "first_auto_sync", which the two-argument overload writes and isFirstAutoSync
			// reads.
			CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("is_first_switch_auto_sync" + strSubscriberId, value));
		}
		
		static public boolean isAutoSyncCloseRequest(Context ctx) {
			// The getter and the setter share this exact key string, spaces included, so a change
			// to one must be made in both.
			return getSP(ctx).getBoolean("auto-sync close requst", false);
		}
		
		static public void saveAutoSyncCloseRequest(Context ctx, boolean value) {
			CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("auto-sync close requst", value));
		}
		
		
	static public boolean getLargeContactChangedStatus(Context ctx) {
		return getSP(ctx).getBoolean("large_contact_changed_status", false);
	}
	
	
	static public void saveLargeContactChangedStatus(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("large_contact_changed_status", value));
	}
	
	static public String getAutoSyncStatusText(Context ctx) {
		// Null until a text has been saved.
		return getSP(ctx).getString("auto_sync_status_text", null);
		
	}
	
	static public void saveAutoSyncStatusText(Context ctx, String value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putString("auto_sync_status_text", value));
	}
	
	static public boolean isBlackWhiteStatus(Context ctx) {//获取黑白名单的同步状态
		return getSP(ctx).getBoolean("black_white_status", false);
	}
	
	static public void saveBlackWhiteStatus(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("black_white_status", value));
	}
	
	static public int getAppVersionCode(Context ctx) {//记录版本号
		// Reads 0 until a version code is stored, while the version name getter reads null
		// instead.
		return getSP(ctx).getInt("app_version_code", 0);
	}
	
	static public void saveAppVersionCode(Context ctx, int value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putInt("app_version_code", value));
	}
	
	static public String getAppVersionName(Context ctx) {//记录版本名称
		return getSP(ctx).getString("app_version_name", null);
	}
	
	static public void saveAppVersionName(Context ctx, String value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putString("app_version_name", value));
	}
	
	
	static public long getContactUpdateNotice(Context ctx) {
		return getSP(ctx).getLong("contact_update_notice", 0);
	}
	
	static public void saveContactUpdateNotice(Context ctx, long value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putLong("contact_update_notice", value));
	}
	
	static public boolean isFristAnimationSync(Context ctx) {//是否是同步动画
		return getSP(ctx).getBoolean("is_frist_animation_sync", false);

	}
	
	static public void saveFristAnimationSync(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("is_frist_animation_sync", value));
	}
	
	static public boolean isFristAnimationMms(Context ctx) {//彩信动画
		return getSP(ctx).getBoolean("is_frist_animation_mms", false);
	}
	
	static public void saveFristAnimationMms(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("is_frist_animation_mms", value));
	}
	
	static public boolean isFristAnimationBW(Context ctx) {
		return getSP(ctx).getBoolean("is_frist_animation_bw", false);
	}
	
	static public void saveFristAnimationBW(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("is_frist_animation_bw", value));
	}
	
	static public boolean isMmsBackup(Context ctx) {
		return getSP(ctx).getBoolean("is_mms_backup", false);
	}
	
	static public void saveMmsBackup(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("is_mms_backup", value));
	}
	
	static public boolean isFirstIntoTimeMachine(Context ctx) {
		// Defaults to true, like isFirstAutoSync, so an unset flag reads as a first entry.
		return getSP(ctx).getBoolean("firstIntoTimeMachine", true);
	}
	
	static public void saveFirstIntoTimeMachine(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("firstIntoTimeMachine", value));
	}
	
	
	static public int getWebContactNum(Context ctx) {
		// -1 until a number is stored.
		return getSP(ctx).getInt("webcontact_num", -1);
	}
	
	static public void saveWebContactNum(Context ctx, int value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putInt("webcontact_num", value));
	}
	
	static public boolean isFirstAutoSync(Context ctx) {//是否是首次自动同步
		return getSP(ctx).getBoolean("first_auto_sync", true);
	}

	static public void saveFirstAutoSync(Context ctx, boolean value) {
		// Writes the key that isFirstAutoSync reads, whereas the three-argument overload writes a
		// per-subscriber key.
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("first_auto_sync", value));
	}
	
	static public boolean isContactSyncPrompt(Context ctx) {
		return getSP(ctx).getBoolean("contact_sync_need_prompt", false);
	}
	
	static public void saveContactSyncPrompt(Context ctx, boolean value) {
		CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putBoolean("contact_sync_need_prompt", value));
	}

	static public void saveFilterConfigure(Context ctx, String fliter) {

		// Under the SharedPreferences contract, a null filter removes the key, so
		// getFilterConfigure returns null again.
		getSP(ctx).edit().putString("load_contact_filter", fliter).commit();
		
	}

	static public String getFilterConfigure(Context ctx) {

		return getSP(ctx).getString("load_contact_filter", null);
	}
	
	public static int getContactSyncUploadStatus(Context ctx) {
		// The upload and download status values both default to 0, and their setters call commit()
		// directly.
		return getSP(ctx).getInt("is_upload_status", 0);
	}
	
	public static void saveContactSyncUploadStatus(Context ctx,int status) {
		getSP(ctx).edit().putInt("is_upload_status", status).commit();
	}

	public static int getContactSyncDownloadStatus(Context ctx) {
		return getSP(ctx).getInt("is_download_status", 0);
	}
	
	public static void saveContactSyncDownloadStatus(Context ctx,int status) {
		getSP(ctx).edit().putInt("is_download_status", status).commit();
	}
	
	public static boolean getContactUploadDefaultStatus(Context ctx) {
		// Both default-status flags read false until they are saved.
		return getSP(ctx).getBoolean("contact_upload_default_status", false);
	}
	
	public static void saveContactUploadDefaultStatus(Context ctx,boolean status) {
		getSP(ctx).edit().putBoolean("contact_upload_default_status", status).commit();
	}
	public static boolean getContactDownloadDefaultStatus(Context ctx) {
		return getSP(ctx).getBoolean("contact_download_default_status", false);
	}
	
	public static void saveContactDownloadDefaultStatus(Context ctx,boolean status) {
		getSP(ctx).edit().putBoolean("contact_download_default_status", status).commit();
	}
	
	
	public static void saveLastSyncContactDesc(Context ctx,String str) {
		// The contact and MMS descriptions use separate keys, and both read null until they are
		// saved.
		getSP(ctx).edit().putString("sync_last_desc", str).commit();
	}
	public static String getLastSyncContactDesc(Context ctx) {
		return getSP(ctx).getString("sync_last_desc", null);
	}
	
	public static void saveLastSyncMmsDesc(Context ctx,String str) {
		getSP(ctx).edit().putString("sync_last_mms_desc", str).commit();
	}
	public static String getLastSyncMmsDesc(Context ctx) {
		return getSP(ctx).getString("sync_last_mms_desc", null);
	}

}
