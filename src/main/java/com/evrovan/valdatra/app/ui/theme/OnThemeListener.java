package com.evrovan.valdatra.app.ui.theme;

/**
 * Told by ThemeManager.changeTheme that the skin has changed.
 */
public interface OnThemeListener {
	void onChangeTheme();
}
