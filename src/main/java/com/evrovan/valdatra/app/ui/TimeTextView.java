/*
 * Text view that shows the current hour and minute and updates them each second through a
 * self-repeating handler message. The separator switches between a colon and a space on each tick,
 * so it blinks. Attaching restarts the loop and detaching stops it.
 */
package com.evrovan.valdatra.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTextView extends TextView {

	private boolean showDot = false;

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTime();
		Message msg = handler.obtainMessage(1);
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Message what 1 is the tick; each tick updates the text and queues the next one a second
	 * later.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setTime();
				Message next = handler.obtainMessage(1);
				handler.sendMessageDelayed(next, 1000);
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pending ticks are cleared before one is queued, so the tick queued by the constructor
		// does not start a second loop.
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(1);
		super.onDetachedFromWindow();
	}

	protected void setTime() {
		String format  = showDot ? "HH:mm" : "HH mm";
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);

		this.setText(str);

		// The next tick uses the other pattern, for example "09:41" and then "09 41".
		showDot = !showDot;
	}
}
