/*
 * Lazily created singleton that shows short toasts with the app context from ValdatraSystem. On
 * release strings starting with "4." each call makes a new Toast. Otherwise one Toast is reused:
 * it is cancelled, its text and gravity are replaced, and it is shown again. show(String) centers
 * the toast.
 */
package com.evrovan.valdatra.app.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.evrovan.valdatra.core.sys.ValdatraSystem;

public class ValdatraToast {

	private Context mContext;
	private Toast mToast;
	
	// singleton
	private static ValdatraToast instance;

	private ValdatraToast(Context context) {
		mContext = context;
	}

	private boolean isAndroid4() {
		// Matches release strings such as "4.4.2", but not "14".
		return Build.VERSION.RELEASE.startsWith("4.");
	}

	public static ValdatraToast getInstance() {
		// Built on the first call, so ValdatraSystem must already have a current instance.
		if (instance == null) {
			instance = new ValdatraToast(ValdatraSystem.getCurrent().getAppContext());
		}
		return instance;
	}

	public void show(String msg) {
        show_center(msg);
	}
	/*
	 * 显示在屏幕中间
	 * */
	public void show_center(String msg){
		if (isAndroid4()) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		} else {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			} else {
				mToast.cancel();
				mToast.setText(msg);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}

		}
		
	}
	
	/*
	 * 显示在屏幕底部
	 * */
	public void show_bottom(String msg){
		if (isAndroid4()) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, 0);
			mToast.show();
		} else {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.BOTTOM, 0, 0);
				mToast.show();
			} else {
				mToast.cancel();
				mToast.setText(msg);
				mToast.setGravity(Gravity.BOTTOM, 0, 0);
				mToast.show();
			}

		}
		
	}
	
	public void show(int msg) {
		// Unlike the String forms, the version is not checked. A reused toast is neither cancelled
		// nor re-centered, so it keeps its last gravity.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		} else {
			mToast.setText(msg);
			mToast.show();
		}
	}
}
