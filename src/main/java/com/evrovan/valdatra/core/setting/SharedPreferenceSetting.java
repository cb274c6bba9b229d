package com.evrovan.valdatra.core.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one SharedPreferences file. Each setter commits synchronously.
 */
public class SharedPreferenceSetting implements ISettingService {
	private final SharedPreferences mPrefs;

	public SharedPreferenceSetting(Context context, String name, int mode) {
		mPrefs = context.getSharedPreferences(name, mode);
	}

	@Override
	public long getLong(String optionName, long defVal) {
		return mPrefs.getLong(optionName, defVal);
	}

	@Override
	public void setLong(String optionName, long val) {
		mPrefs.edit().putLong(optionName, val).commit();
	}

	@Override
	public boolean getBoolean(String optionName, boolean defVal) {
		return mPrefs.getBoolean(optionName, defVal);
	}

	@Override
	public void setBoolean(String optionName, boolean val) {
		mPrefs.edit().putBoolean(optionName, val).commit();
	}

	@Override
	public float getFloat(String optionName, float defVal) {
		return mPrefs.getFloat(optionName, defVal);
	}

	@Override
	public void setFloat(String optionName, float val) {
		mPrefs.edit().putFloat(optionName, val).commit();
	}

	@Override
	public int getInt(String optionName, int defVal) {
		return mPrefs.getInt(optionName, defVal);
	}

	@Override
	public void setInt(String optionName, int val) {
		mPrefs.edit().putInt(optionName, val).commit();
	}

	@Override
	public String getString(String optionName, String defVal) {
		return mPrefs.getString(optionName, defVal);
	}

	@Override
	public void setString(String optionName, String value) {
		mPrefs.edit().putString(optionName, value).commit();
	}

	@Override
	public boolean contains(String optionName) {
		return mPrefs.contains(optionName);
	}
}
