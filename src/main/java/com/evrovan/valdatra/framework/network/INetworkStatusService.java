package com.evrovan.valdatra.framework.network;

import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;

/**
 * The current network state, and change events for listeners.
 */
public interface INetworkStatusService {
	INetworkStatus currentNetworkStatus();

	void addNetworkStatusChangeListener(OnNetworkChangedListener listener);
}
