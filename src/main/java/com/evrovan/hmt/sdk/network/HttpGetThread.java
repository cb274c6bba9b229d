/*
 * Runs a GET for uriPath through NetWorkBase on its own thread. It posts the body, or null on
 * failure, to mHandle as a Message whose what is the message field; set uriPath, mHandle and
 * message before start.
 */
package com.evrovan.hmt.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class HttpGetThread extends Thread {
	private static final int REPEAT_TIME_OUT = 15 * 1000;
	private static final int TIME_OUT = 20 * 1000;
	public Handler mHandle = null;
	public String uriPath = null;
	public int message = -1;

	public HttpGetThread(Context mContext) {
		super();
	}

	public HttpGetThread() {
		super();
	}

	public String toGet() {
		return toGet(TIME_OUT);
	}

	public String toGet(int timeOut) {
		return NetWorkBase.getStringForUrl(uriPath, timeOut);
	}

	/**
	 * Each attempt waits up to fifteen seconds, so the total wait grows with times.
	 */
	public String toRepeatGet(int times) {
		return NetWorkBase.repeatGetStringForUrl(uriPath, times,
				REPEAT_TIME_OUT);
	}

	@Override
	public void run() {
		String result = toGet();
		if (mHandle != null) {
			Message msg = new Message();
			msg.what = message;
			msg.obj = result;
			mHandle.sendMessage(msg);
		}
	}
}
