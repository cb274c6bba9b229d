package com.evrovan.valdatra.framework.service.updatable;

import com.evrovan.valdatra.core.network.INetworkStatus;

/**
 * A service whose data the data-update manager can replace.
 */
public interface IUpdatableSvc {
	SvcInfo getCurrentInfo();

	boolean canDoUpdate(INetworkStatus networkStatus);

	boolean updateSvc(SvcUpdateContext ctx);
}
