/*
 * Shows or hides the soft keyboard for a view through InputMethodManager, and reports input-method
 * activity.
 */
package com.evrovan.valdatra.app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public static void hide(Context c, View focusedView) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	}

	public static void show(Context c, View focusedView) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
	}

	public static boolean isShown(Context c) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no view reports whether any view is active in the input method, not
		// whether the keyboard is visible.
		return imm.isActive();
	}
}
