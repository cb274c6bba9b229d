/*
 * Delivers six-digit codes to registered observers and tells them when a 30-second wait runs out.
 * notifyObservers broadcasts a password inside the app's own package. The receiver registered in
 * the constructor pulls the code out of that text and calls update on each observer. postDelayed
 * schedules run, which fires onTimeout on each observer and then clears the pending callback.
 * Observers are copied into an array before each pass, so a callback can add or remove observers
 * without disturbing the loop.
 */
package com.chinamobile.contacts.im.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObtainInfo implements Handler.Callback, Runnable {
	
	class GetSmsPasswordReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String body = intent.getStringExtra(KEY_PASSWORD);
			if (!TextUtils.isEmpty(body)) {
				Object[] arrLocal;
				synchronized (this) {
					arrLocal = obs.toArray();
				}
				// Observers are visited from the last added back to the first.
				for (int i = arrLocal.length - 1; i >= 0; i--) {
					// Captures the six digits after a full-width colon; for example "code：123456
					// ok" gives "123456", and text without that shape notifies nobody.
					Pattern pattern = Pattern.compile("^(.*)：(\\d{6})(.*)$");
					Matcher matcher = pattern.matcher(body);
					if (matcher.find()) {
						String password = matcher.group(2);
						Observer observer = (Observer) arrLocal[i];
						observer.update(ObtainInfo.this, password);
					}
				}
			}
		}
		
	}
	
	public static interface Observer {
		void update(ObtainInfo observable, Object arg);
		void onTimeout();
	}
	
	private Vector obs;
	public static final String KEY_PASSWORD = "key_password";
	private Context mContext;
	private Handler mHandler;
	/**
	 * Timeout delay in milliseconds, 30 seconds.
	 */
	private long delayMillis = 30 * 1000L;
	private static ObtainInfo sInstance;
	
	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new ObtainInfo(context);
		}
	}
	
	/**
	 * Falls back to the context held by ServiceObserable when init was never called.
	 */
	public static ObtainInfo getInstance() {
		if (sInstance == null) {
			init(ServiceObserable.getInstance().getContext());
		}
		return sInstance;
	}
	
	public void checkObj() {
		if (sInstance == null) {
			init(ServiceObserable.getInstance().getContext());
		}
	}

	public ObtainInfo(Context context) {
		obs = new Vector();
		this.mContext = context;
		// The Handler binds to the constructing thread's Looper, so construction needs a thread
		// that has one, and run and handleMessage execute on that thread.
		this.mHandler = new Handler(this);
		GetSmsPasswordReceiver receiver = new GetSmsPasswordReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("HBGJ_GET_PASSWORD");
		context.registerReceiver(receiver, intentFilter);
	}

	public synchronized void addObserver(Observer observer) {
		if (observer == null)
			throw new NullPointerException();
		if (!obs.contains(observer))
			obs.addElement(observer);
	}

	public synchronized void deleteObserver(Observer observer) {
		obs.removeElement(observer);
	}

	public void notifyObservers() {
		notifyObservers(null);
	}

	/**
	 * Null or empty passwords send nothing, so notifyObservers() without an argument never reaches
	 * any observer.
	 */
	public void notifyObservers(String password) {
		if (!TextUtils.isEmpty(password)) {
			Intent intent = new Intent();
			intent.setAction("HBGJ_GET_PASSWORD");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra(KEY_PASSWORD, password);
			mContext.sendBroadcast(intent);
		}
	}
	
	public void onTimeout() {
		Object arrLocal[];
		synchronized (this) {
			arrLocal = obs.toArray();
		}
		for (int i = arrLocal.length - 1; i >= 0; i--) {
			Observer observer = (Observer) arrLocal[i];
			observer.onTimeout();
		}
	}

	public synchronized void deleteObservers() {
		obs.removeAllElements();
	}

	public synchronized int countObservers() {
		return obs.size();
	}
	
	
	public void removeCallbacks() {
		mHandler.removeCallbacks(this);
	}

	/**
	 * Removes any pending run first, so repeated calls restart the 30-second wait instead of
	 * stacking several timeouts.
	 */
	public void postDelayed() {
		removeCallbacks();
		mHandler.postDelayed(this, delayMillis);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			removeCallbacks();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void run() {
		onTimeout();
		Message message = mHandler.obtainMessage();
		message.what = 1;
		message.sendToTarget();
	}
}
