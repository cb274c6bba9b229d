package com.evrovan.valdatra.framework.service;

import com.evrovan.valdatra.framework.network.HostApiInfo;

/**
 * Describes one network task: its endpoint, how often it may run, the settings key under which its
 * last successful run is kept, and the notification it may post.
 */
public class NetworkTaskInfo {
	private final HostApiInfo mHostApi;
	private final long mPeriodMillis;
	private final String mTimeKeeperKey;
	private final int mNotificationID;
	private final int mNotificationIconRID;

	public NetworkTaskInfo(HostApiInfo hostApi, long periodMillis, String timeKeeperKey,
			int notificationID, int notificationIconRID) {
		mHostApi = hostApi;
		mPeriodMillis = periodMillis;
		mTimeKeeperKey = timeKeeperKey;
		mNotificationID = notificationID;
		mNotificationIconRID = notificationIconRID;
	}

	public HostApiInfo getHostApi() {
		return mHostApi;
	}

	public long getPeriodMillis() {
		return mPeriodMillis;
	}

	public String getTimeKeeperKey() {
		return mTimeKeeperKey;
	}

	public int getNotificationID() {
		return mNotificationID;
	}

	public int getNotificationIconRID() {
		return mNotificationIconRID;
	}
}
