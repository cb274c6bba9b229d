/*
 * A ContentObserver that throttles change callbacks: onChange passes a change to onContactChanged
 * only if more than the ignore interval has passed since the last change it passed on. Changes
 * inside the interval are dropped, not deferred, and any exception from the subclass is printed
 * and swallowed.
 */
package com.evrovan.valdatra.framework.telephony;

import android.database.ContentObserver;
import android.os.Handler;

public abstract class ContactChangeObserver extends ContentObserver {

	/**
	 * Interval in milliseconds used by the no-argument constructor.
	 */
	private static final long Defaul_IGNORE_INTERVAL_MILLIS = 6000;
	private long mLastContactChange = 0;
	private final long mIgnoreIntervalMillis;

	public ContactChangeObserver(Handler handler, long ignoreIntervalMillis) {
		super(handler);
		mIgnoreIntervalMillis = ignoreIntervalMillis;
	}

	public ContactChangeObserver() {
		this(Defaul_IGNORE_INTERVAL_MILLIS);
	}

	/**
	 * new Handler() binds to the Looper of the thread that builds the observer, so that thread
	 * must have one.
	 */
	public ContactChangeObserver(long ignoreIntervalMillis) {
		this(new Handler(), ignoreIntervalMillis);
	}

	/** 避免联系人被频繁操作导致的问题 间隔时间内只上发一次 */
	@Override
	public final void onChange(boolean selfChange) {
		final long cur = System.currentTimeMillis();
		// With a 6000 ms interval and the last change passed at t=10000, a change at t=15000 is
		// dropped (a gap of 5000) and one at t=16001 is passed on. The initial value of 0 lets the
		// first change through.
		if (cur - mLastContactChange <= mIgnoreIntervalMillis)
			return;
		
		mLastContactChange = cur;
		try {
			onContactChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void onContactChanged();
}
