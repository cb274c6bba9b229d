package com.evrovan.valdatra.app.ui.util;

import android.view.View;

public class AnimUtils {

	/**
	 * Runs r on the view's UI thread after delayMillis.
	 */
	public static void doPostDelay(View view, long delayMillis, Runnable r) {
		view.postDelayed(r, delayMillis);
	}
}
