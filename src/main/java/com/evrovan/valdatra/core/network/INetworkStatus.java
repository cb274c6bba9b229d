package com.evrovan.valdatra.core.network;

/**
 * The state of the network at one moment.
 */
public interface INetworkStatus {
	boolean wifiAvailable();

	boolean isNetworkConnected();

	/** Connected, and usable now: false on a network that drops data during a call while one is on. */
	boolean isNetworkAvailableWhenCall();
}
