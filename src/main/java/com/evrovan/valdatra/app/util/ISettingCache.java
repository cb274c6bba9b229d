package com.evrovan.valdatra.app.util;

/**
 * Integer options kept in the app database.
 */
public interface ISettingCache {
	/** The value of the option, or defaultValue when it is not set. */
	int getOptionValue(String option, int defaultValue);

	void setValue(String option, int value);
}
