/*
 * Keeps one process-wide stack of live activities and registers each activity for theme change
 * notifications. Every subclass instance pushes itself in onCreate and removes itself in
 * onDestroy. Static helpers let other code search the stack by class name, peek at its top, add or
 * drop activities that do not extend this class, and finish them all at once. onStart reapplies
 * the theme through onChangeTheme, which subclasses override.
 */
package com.evrovan.valdatra.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.valdatra.app.ui.theme.OnThemeListener;
import com.evrovan.valdatra.app.ui.theme.ThemeManager;
import com.evrovan.valdatra.core.broadcast.IBroadcastService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

import java.util.Stack;

/**
 * 专用于管理，保存正在运行的Activity
 * 保存策略为压栈
 * 出栈：正常弹出或者强制删除
 */
public abstract class BaseActivity extends Activity implements OnThemeListener {
	/**
	 * Static, so all activities share it; the order is creation order, so the top is the newest
	 * activity that is still alive.
	 */
	private static Stack<Activity> mRunningActivitys = new Stack<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRunningActivitys.push(this);
		ThemeManager.getInstance().registerThemeListner(this);
	}

	protected final IBroadcastService getBroadcastService() {
		return ValdatraSystem.getCurrent().getService(
				IBroadcastService.class);
	}

	protected final void sendLocalBroadcast(Intent intent) {
		getBroadcastService().sendBroadcast(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Errors in subclass theme code are printed and swallowed, so onStart still completes.
		try {
			onChangeTheme();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes by identity from any position, not only from the top.
		mRunningActivitys.remove(this);

		ThemeManager.getInstance().unregisterThemeListner(this);

		super.onDestroy();
	}

	protected static Stack<Activity> getmRunningActivities() {
		return mRunningActivitys;
	}

	public static boolean hasRunningActivity(String className) {
		boolean rt = false;
		// Matches the full class name exactly, so a subclass of the named class does not count.
		for (Activity activity : getmRunningActivities()) {
			if (activity.getClass().getName().equals(className)) {
				rt = true;
				break;
			}
		}
		return rt;
	}

	public static void pushRunningActivity(Activity a) {
		mRunningActivitys.push(a);
	}

	public static void removeRunningActivity(Activity a) {
		mRunningActivitys.remove(a);
	}

	/**
	 * 查看栈顶部的activity，不将其弹出
	 */
	public static Activity peek() {
		// Returns null on an empty stack instead of throwing EmptyStackException.
		return mRunningActivitys.empty() ? null : mRunningActivitys.peek();
	}

	public void onChangeTheme() {
	}

	public static void forceExit() {
		Stack<Activity> activities = getmRunningActivities();

		// Walks from the top down; finish only marks the activity, and its removal comes later in
		// onDestroy.
		for (int i=activities.size(); i > 0; i--) {
			Activity activity = activities.get(i - 1);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
