package com.evrovan.valdatra.framework.service;

import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

/**
 * Tells whether a periodic task is due: the network is connected (Wi-Fi unless runInNonWifi) and
 * a period has passed since the last success, kept in settings under the key. A clock set back
 * makes the task due.
 */
public class PeriodicalTaskTimeKeeper {
	private final long mPeriod;
	private final String mKey;
	private final boolean mRunInNonWifi;

	public PeriodicalTaskTimeKeeper(long period, String key, boolean runInNonWifi) {
		mPeriod = period;
		mKey = key;
		mRunInNonWifi = runInNonWifi;
	}

	public boolean isTimeDue(INetworkStatus status) {
		if (status == null || !status.isNetworkConnected()
				|| (!mRunInNonWifi && !status.wifiAvailable())) {
			return false;
		}
		if (mKey == null) {
			return true;
		}
		long last = settings().getLong(mKey, 0);
		long now = System.currentTimeMillis();
		return now < last || now - last >= mPeriod;
	}

	/** Records now as the last success. */
	public void updateTimeKeeper() {
		if (mKey != null) {
			settings().setLong(mKey, System.currentTimeMillis());
		}
	}

	private static ISettingService settings() {
		return ValdatraSystem.getCurrent().getService(ISettingService.class);
	}
}
