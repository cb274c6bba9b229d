package com.evrovan.valdatra.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network state from ConnectivityManager. Listeners get an event on every connectivity change and
 * one at start-up (posted to the main looper, so listeners added during start-up get it too).
 * On a telecom (CDMA) network data is taken as unusable during a call.
 */
public class DefaultNetworkStatusService implements INetworkStatusService {
	private final boolean mIsTelecom;
	private final Context mContext;
	private final CopyOnWriteArrayList<OnNetworkChangedListener> mListeners = new CopyOnWriteArrayList<OnNetworkChangedListener>();

	public DefaultNetworkStatusService(boolean isTelecom) {
		mIsTelecom = isTelecom;
		mContext = ValdatraSystem.getCurrent().getAppContext();
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The sticky broadcast replayed at registration duplicates the start-up event.
				if (!isInitialStickyBroadcast()) {
					notifyListeners();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyListeners();
			}
		});
	}

	@Override
	public INetworkStatus currentNetworkStatus() {
		boolean connected = false;
		boolean wifi = false;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			connected = true;
			wifi = ni.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return new Status(connected, wifi);
	}

	@Override
	public void addNetworkStatusChangeListener(OnNetworkChangedListener listener) {
		if (listener != null) {
			mListeners.addIfAbsent(listener);
		}
	}

	private void notifyListeners() {
		INetworkStatus status = currentNetworkStatus();
		for (OnNetworkChangedListener l : mListeners) {
			try {
				l.onNetworkChanged(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isInCall() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		} catch (SecurityException e) {
			return false;
		}
	}

	private class Status implements INetworkStatus {
		private final boolean mConnected;
		private final boolean mWifi;

		Status(boolean connected, boolean wifi) {
			mConnected = connected;
			mWifi = wifi;
		}

		@Override
		public boolean wifiAvailable() {
			return mWifi;
		}

		@Override
		public boolean isNetworkConnected() {
			return mConnected;
		}

		@Override
		public boolean isNetworkAvailableWhenCall() {
			return mConnected && (mWifi || !mIsTelecom || !isInCall());
		}
	}
}
