package com.evrovan.valdatra.framework.network;

/**
 * A server endpoint: host (with optional port, no scheme) and API path starting with '/'.
 */
public class HostApiInfo {
	private final String mHost;
	private final String mApi;

	public HostApiInfo(String host, String api) {
		mHost = host;
		mApi = api;
	}

	public String getHost() {
		return mHost;
	}

	public String getAPI() {
		return mApi;
	}
}
