package com.evrovan.valdatra.core.setting;

/**
 * Persistent key-value settings.
 */
public interface ISettingService {
	long getLong(String optionName, long defVal);

	void setLong(String optionName, long val);

	boolean getBoolean(String optionName, boolean defVal);

	void setBoolean(String optionName, boolean val);

	float getFloat(String optionName, float defVal);

	void setFloat(String optionName, float val);

	int getInt(String optionName, int defVal);

	void setInt(String optionName, int val);

	String getString(String optionName, String defVal);

	void setString(String optionName, String value);

	boolean contains(String optionName);
}
