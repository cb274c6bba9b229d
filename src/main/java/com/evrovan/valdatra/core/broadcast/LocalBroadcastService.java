package com.evrovan.valdatra.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends broadcasts inside the app process only.
 */
public class LocalBroadcastService implements IBroadcastService {
	private final LocalBroadcastManager mManager;

	public LocalBroadcastService(Context context) {
		mManager = LocalBroadcastManager.getInstance(context);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		mManager.sendBroadcast(intent);
	}
}
