/*
 * Shows a loading dialog with a spinning icon and a message, and can step through a list of
 * messages each time run is called. setMessages must come before onCreate for the first list entry
 * to appear. run advances through at most the first three entries. dismiss calls the listener only
 * when a list was set.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.pisa.activity.R;

public class ProgressDialog extends BaseDialog implements Runnable{
	
	public interface onProgressDismissListener {
		void onProgressDismiss();
	}
	private onProgressDismissListener mListener;
	public void setProgressDismissListener (onProgressDismissListener listener) {
		this.mListener = listener;
	}
	
	private TextView tvMessage;
	private String mMessage;
	private String[] mMessages;
	private ImageView img_loading;
	private int currentPos;
	
	/**
	 * The message is held until onCreate because the text view does not exist yet.
	 */
	public ProgressDialog(Context context,String message) {
		super(context, R.style.progressDialog);
		mMessage = message;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// tvMessage is assigned here, so setMessage and run throw if called before the dialog is
		// first created.
		setContentView(R.layout.progressdialog);
		tvMessage = (TextView)findViewById(R.id.message);
		img_loading = (ImageView) findViewById(R.id.img_loading);
		if(mMessages != null && mMessages.length > 0){
			tvMessage.setText(mMessages[0]);
		}else{
			tvMessage.setText(mMessage);
		}
		
		// One full turn every 1200 ms around the image's centre at constant speed, repeating until
		// dismiss or cancel clears it.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		 
		img_loading.startAnimation(rotateAnimation);
		
		super.onCreate(savedInstanceState);
	}
	
	public void setMessage (String message) {
		tvMessage.setText(message);
	}
	
	public void setMessages (String...messages) {
		mMessages = messages;
	}
	
	/**
	 * Each call moves to the next entry. With five messages, calls show entry 1, then entry 2, and
	 * then leave entry 2 up. With two messages, only entry 1 is ever reached.
	 */
	public void run(){
		if(mMessages != null && mMessages.length > 0){
			 // advance to the next message, at most up to the third one
			 if(currentPos<2 && currentPos + 1 < mMessages.length){
				 currentPos++;
				 mMessage = mMessages[currentPos];
				 setMessage(mMessage);
			 }
		}
	}
	 @Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			if (img_loading != null) {
				img_loading.clearAnimation();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when super.dismiss threw, and only when a message list was set, so a
		// single-message dialog never calls the listener.
		if (mMessages != null && mMessages.length > 0) {
			if (mListener != null) {
				mListener.onProgressDismiss();
			}
		}
	}
	
	@Override
	public void cancel() {
		try {
			super.cancel();
			if (img_loading != null) {
				img_loading.clearAnimation();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
