package com.evrovan.valdatra.core.sys;

/**
 * Static holder of the current system: the service registry every part of the app reads through
 * ValdatraSystem.getCurrent().getService(X.class).
 */
public final class ValdatraSystem {
	private static volatile IValdatraSystem sCurrent;

	private ValdatraSystem() {
	}

	public static IValdatraSystem getCurrent() {
		return sCurrent;
	}

	public static void setCurrent(IValdatraSystem system) {
		sCurrent = system;
	}
}
