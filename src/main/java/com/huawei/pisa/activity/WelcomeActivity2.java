/*
 * Full-screen splash screen. onCreate records in AppState.isNewSdk whether the platform is Ice
 * Cream Sandwich or newer, copies the first three values from ConfigReader into AppState, and
 * posts message 20 to its WelcomeHandler 500 ms later. scheduleDelayed puts a DelayedStartTask on
 * this activity's Timer. onDestroy drops pending messages and cancels that Timer.
 */
package com.huawei.pisa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.pisa.util.AppState;
import com.huawei.pisa.util.BackupHelper;
import com.huawei.pisa.util.ConfigReader;
import com.huawei.pisa.util.RestoreHelper;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity2 extends Activity {
	private static WelcomeActivity2 instance = null; // 当前实例
	public static NetworkInfo networkInfo = null; // 当前网络信息
	private TimerTask delayedTask; // 延时任务
	private Timer timer = new Timer(); // 定时器
	public Handler handler = new WelcomeHandler(this);
	Intent intent;
	
	BackupHelper backupHelper = null;
	RestoreHelper restoreHelper = null;
	
	public static WelcomeActivity2 getInstance() {
		return instance;
	}
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.welcome_p);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AppState.isNewSdk = true;
		}
		instance = this;
		// 读取配置
		ConfigReader cr = new ConfigReader(this);
		String[] strs = cr.read();
		try {
			// Needs at least three entries; a null or shorter result leaves the config fields in
			// AppState unchanged.
			if (null != strs && strs.length > 2) {
				AppState.configName = strs[0];
				AppState.configType = strs[1];
				AppState.configValue = strs[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0.5s后发送消息
		Message msg = new Message();
		msg.what = 20;
		handler.sendMessageDelayed(msg, 500);
	}
	protected void onDestroy() {
		// Clearing messages stops message 20 if the screen closes within 500 ms. After
		// timer.cancel the Timer accepts no new tasks, so scheduleDelayed must not run after
		// onDestroy.
		handler.removeCallbacksAndMessages(null);
		timer.cancel();
		super.onDestroy();
	}
	public final void scheduleDelayed(long delay) {
		/* 根据延时参数创建一个定时任务 */
		delayedTask = new DelayedStartTask(this);
		// The task runs on the Timer's background thread, not the UI thread; each call replaces
		// delayedTask with a new task.
		timer.schedule(delayedTask, delay);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed without calling super, so the user cannot leave the splash screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			// 返回事件被屏蔽
			return true;
		return super.onKeyDown(keyCode, event);

	}
}
