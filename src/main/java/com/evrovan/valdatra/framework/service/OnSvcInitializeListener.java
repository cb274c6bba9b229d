/*
 * Callbacks that run a service's initialization and clear its initialized state.
 */
package com.evrovan.valdatra.framework.service;

public interface OnSvcInitializeListener {
	void onInitialize() throws Exception;
	void onClearInitedState();
}
