package com.evrovan.valdatra.core.network;

public interface OnNetworkChangedListener {
	void onNetworkChanged(INetworkStatus status);
}
