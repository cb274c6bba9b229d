package com.evrovan.hmt.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * init must run before any getter or setter, because the preferences and editor are null until
 * then.
 */
public class Setting {

	private static final String SETTING = "OppoSdkSetting";

	private static Setting instance;
	
	/**
	 * These are static, so calling init again replaces the preferences and editor used by every
	 * caller.
	 */
	private static SharedPreferences appSettingPre;

	private static SharedPreferences.Editor editor;

	private Setting() {
				
	}

	public static Setting getInstance() {
		if (instance == null)
			instance = new Setting();

		return instance;
	}

	public void init(Context context) {

		appSettingPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		editor = appSettingPre.edit();
	}
	
	public synchronized long getLong(String key, long defaultVal) {
		return appSettingPre.getLong(key, defaultVal);
	}
	
	/**
	 * Each setter commits synchronously on the calling thread. The methods synchronize on the
	 * single shared instance.
	 */
	public synchronized void setLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		return appSettingPre.getBoolean(key, defValue);
	}

	public synchronized void SetBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public synchronized float getFloat(String key, float defValue) {
		return appSettingPre.getFloat(key, defValue);
	}
	
	public synchronized void setFloat(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public synchronized int getInt(String key, int defValue) {
		return appSettingPre.getInt(key, defValue);
	}

	public synchronized void setInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public synchronized String getString(String key, String defValue) {
		return appSettingPre.getString(key, defValue);
	}

	public synchronized void setString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

}
