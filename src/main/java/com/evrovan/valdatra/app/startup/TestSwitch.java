package com.evrovan.valdatra.app.startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Test switches (e.g. "test_crash_info", "test_call_out"), kept as booleans in the preferences
 * file "test_switch"; a switch that is not set, or read before init, is off.
 */
public class TestSwitch {
	private static final String PREF_NAME = "test_switch";
	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		sPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getSwitchValue(String key) {
		return sPrefs != null && sPrefs.getBoolean(key, false);
	}
}
