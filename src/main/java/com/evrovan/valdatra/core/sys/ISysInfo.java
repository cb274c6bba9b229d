package com.evrovan.valdatra.core.sys;

/**
 * Facts about the device and the installed build.
 */
public interface ISysInfo {
	/** The subscriber id of the SIM, or "" when it can't be read. */
	String getIMSI();

	/** True on Android 4.4 (KitKat) and later. */
	boolean higherThanKirKat();

	boolean isDualCard();

	/** The installed build number (versionCode). */
	int getBuildNumber();
}
