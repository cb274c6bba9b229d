package com.evrovan.valdatra.core.sys;

import android.content.Context;

/**
 * Service registry of the app, keyed by the service's interface class.
 */
public interface IValdatraSystem {
	<T> T getService(Class<T> key);

	Context getAppContext();

	/** The app's private files directory. */
	String getDataRootDirectory();

	ISysInfo getSysInfo();
}
