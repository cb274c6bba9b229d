/*
 * Base for navigation actions: subclasses implement doAction with a context and an optional
 * parameter, and can query the system's network status service to check connectivity first.
 */
package com.evrovan.valdatra.app.search.navigation.action;

import android.content.Context;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.network.INetworkStatusService;

public abstract class BaseAction {
	public abstract void doAction(Context context, Object param);

	protected static boolean isNetWorkConnected() {
		INetworkStatusService svc = ValdatraSystem.getCurrent().getService(INetworkStatusService.class);
		return svc.currentNetworkStatus().isNetworkConnected();
	}
}
