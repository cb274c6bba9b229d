/*
 * Wraps one SharedPreferenceSetting store in a lazily created singleton and exposes typed get and
 * set pairs that pass straight through to it. Every getter takes the caller's default for absent
 * keys.
 */
package com.evrovan.hmt.sdk.util;

import android.content.Context;

import com.evrovan.valdatra.core.setting.SharedPreferenceSetting;

/**
 * init must run before any getter or setter, because the preferences are null until then.
 */
public class Setting {

	/**
	 * Name of the private preferences file that init opens.
	 */
	private static final String SETTING = "OppoSdkSetting";

	private static Setting instance;
	
	/**
	 * Static, so calling init again replaces the preferences used by every caller.
	 */
	private static SharedPreferenceSetting appSettingPre;

	private Setting() {
				
	}

	/**
	 * Callers reach the store through this one shared instance.
	 */
	public static Setting getInstance() {
		if (instance == null)
			instance = new Setting();

		return instance;
	}

	/**
	 * Opens the preferences file in private mode. Only this app can read it.
	 */
	public void init(Context context) {

		appSettingPre = new SharedPreferenceSetting(context, SETTING, Context.MODE_PRIVATE);
	}
	
	/**
	 * Every accessor is synchronized on the shared instance, so reads and writes made through
	 * getInstance run one at a time.
	 */
	public synchronized long getLong(String key, long defaultVal) {
		return appSettingPre.getLong(key, defaultVal);
	}
	
	public synchronized void setLong(String key, long value) {
		appSettingPre.setLong(key, value);
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		return appSettingPre.getBoolean(key, defValue);
	}

	public synchronized void SetBoolean(String key, boolean value) {
		appSettingPre.setBoolean(key, value);
	}
	
	public synchronized float getFloat(String key, float defValue) {
		return appSettingPre.getFloat(key, defValue);
	}
	
	public synchronized void setFloat(String key, float value) {
		appSettingPre.setFloat(key, value);
	}

	public synchronized int getInt(String key, int defValue) {
		return appSettingPre.getInt(key, defValue);
	}

	public synchronized void setInt(String key, int value) {
		appSettingPre.setInt(key, value);
	}

	public synchronized String getString(String key, String defValue) {
		return appSettingPre.getString(key, defValue);
	}

	public synchronized void setString(String key, String value) {
		appSettingPre.setString(key, value);
	}

}
