package com.evrovan.valdatra.core.util.logger;

import android.util.Log;

/**
 * A log that can be switched off.
 */
public class Logger {
	private final boolean mEnabled;

	public Logger(boolean enabled) {
		mEnabled = enabled;
	}

	public void i(String tag, String msg) {
		if (mEnabled) {
			Log.i(tag, msg);
		}
	}
}
