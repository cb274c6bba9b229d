/*
 * Main screen with a nine-cell grid. Its icons and labels come from the modeOne arrays when
 * AppState.connMode is 1 and from the modeTwo arrays otherwise. A touch goes through onItemClick,
 * which may check the network, start a backup or restore helper and change connMode, and then
 * calls selectItem. selectItem resets the sync flags, keeps the screen on for the first three
 * cells, prepares the shared SyncController's task state and posts a numbered message to that
 * controller's handler. D-pad keys move AppState.selectedIndex around the grid by hand. onCreate
 * must run first, because it sets instance, gridView and syncController, which the other methods
 * read.
 */
package com.huawei.pisa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.huawei.pisa.config.ServerSettings;
import com.huawei.pisa.dialog.NoticeDialog;
import com.huawei.pisa.dialog.SettingDialog;
import com.huawei.pisa.dialog.UpdateDialog;
import com.huawei.pisa.logic.SyncController;
import com.huawei.pisa.util.AppState;
import com.huawei.pisa.util.BackupHelper;
import com.huawei.pisa.util.NetworkChecker;
import com.huawei.pisa.util.RestoreHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

public class MainViewActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * 当前主界面实例
	 */
	private static MainViewActivity instance = null;
	/**
	 * Static so releaseWakeLock can be called without an activity; it holds the latest lock
	 * created by selectItem.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	/* 全局唯一的同步控制器实例 */
	private SyncController syncController;
	ProgressDialog progressDialog = null;
	/* 界面菜单项图标 */
	private int[] modeOneIcons = new int[] { R.drawable.pim_backup,
			R.drawable.pim_renew, R.drawable.pim_sync, R.drawable.pim_charge,
			R.drawable.pim_friend, R.drawable.pim_password, R.drawable.pim_note,
			R.drawable.pim_help, R.drawable.pim_about };
	/**
	 * An icon array and its title array describe the same cell at each index. The two modes order
	 * cells differently: charge is cell 3 in mode 1 and cell 7 otherwise. That is why selectItem
	 * branches on connMode for cells 3, 4, 6 and 7.
	 */
	private int[] modeTwoIcons = new int[] { R.drawable.pim_backup,
			R.drawable.pim_renew, R.drawable.pim_sync, R.drawable.pim_help,
			R.drawable.pim_note, R.drawable.pim_password, R.drawable.pim_open,
			R.drawable.pim_charge, R.drawable.pim_about };
	/* 界面菜单项文字 */
	private int[] modeOneTitles = new int[] { R.string.main_backup,
			R.string.main_renew, R.string.main_sync, R.string.main_charge,
			R.string.main_friend, R.string.main_password, R.string.main_note,
			R.string.main_help, R.string.main_about };
	private int[] modeTwoTitles = new int[] { R.string.main_backup,
			R.string.main_renew, R.string.main_sync, R.string.main_help,
			R.string.main_note, R.string.main_password, R.string.main_open,
			R.string.main_charge, R.string.main_about };
	/* 主界面菜单显示用gridview */
	GridView gridView = null;
	/* 设置功能对话框 */
	public static SettingDialog settingDialog;
	private TimerTask timerTask = new MainTimerTask(this);

	/* 本界面的handler对象 */
	Handler handler = new MainHandler(this);
	/**
	 * Returns the activity set in onCreate, or null if onCreate has not run.
	 */
	public static MainViewActivity getInstance() {
		return instance;
	}
	/**
	 * 根据传入的选中功能项索引号触发相应功能
	 * 
	 * 前三项功能执行时持有WakeLock，保持屏幕点亮
	 * 
	 * @param gridItemIndex
	 *            功能项索引
	 */
	private void selectItem(int gridItemIndex) {
		// Clears the cancelled, finished and running flags so each chosen function starts from a
		// fresh sync state.
		AppState.syncCancelled = false;
		AppState.syncFinished = false;
		AppState.syncRunning = false;
		if(gridItemIndex<3){
		    // 获取电源管理器对象，保持屏幕点亮
		    PowerManager pm  = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
		    // Each call releases any earlier lock before creating a new one, so releaseWakeLock
		    // acts on the most recent one. Reads instance, so onCreate must have run.
		    releaseWakeLock();
		    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MainViewActivity");
		    wakeLock.acquire(); 
		}
		// Moves the grid highlight to the chosen cell, which matters when the call comes from the
		// D-pad centre key.
		gridView.setSelection(gridItemIndex);
		switch (gridItemIndex) {
		// 备份
		case 0: {
			// 存储用户选择的功能类型
			syncController.setFunctionName("backUp");
			syncController.getTaskState().setFunction(0);
			// Backup takes the quick route to message 1 only when contacts exist, the controller
			// is unregistered, the auth flag is not "1" and the server status is "0". If any of
			// these fails, the check path below runs instead.
			if (syncController.getContactInfo().getCount() != 0
					&& !syncController.isRegistered()
					&& !syncController.getAuthState().getFlag().equals("1")
					&& ServerSettings.getInstance().getStatus().equals("0")) {
				Message msg = new Message();
				msg.what = 1;
				syncController.handler.sendMessage(msg);
				break;
			}
			// Both branches start the same check; updateChecked only decides which waiting text is
			// shown.
			if (!AppState.updateChecked) {
				syncController.showWaiting(R.string.checking_update);
				syncController.startCheck();
			} else {
				syncController.showWaiting(R.string.checking_data);
				syncController.startCheck();
			}
			// After the check starts, stage 5 is set and message 21 is posted. The restore and
			// fast-sync cases repeat this sequence.
			syncController.getTaskState().setStage(5);
			Message msg = new Message();
			msg.what = 21;
			syncController.handler.sendMessage(msg);
			break;
		}
		// 恢复
		case 1: {
			// 设置功能类型
			syncController.getTaskState().setFunction(1);
			// 设置恢复标志
			syncController.setFunctionName("renew");
			// Same shape as backup, but the quick route depends on local data rather than contact
			// count and posts message 2.
			if (syncController.hasLocalData()
					&& ServerSettings.getInstance().getStatus().equals("0")
					&& !syncController.getAuthState().getFlag().equals("1")
					&& !syncController.isRegistered()) {
				Message msg = new Message();
				msg.what = 2;
				syncController.handler.sendMessage(msg);
				break;
			}
			if (!AppState.updateChecked) {
				syncController.showWaiting(R.string.checking_update);
				syncController.startCheck();
			} else {
				syncController.showWaiting(R.string.checking_data);
				syncController.startCheck();
			}
			syncController.getTaskState().setStage(5);
			Message msg = new Message();
			msg.what = 21;
			syncController.handler.sendMessage(msg);
			break;
		}
		// 快速同步
		case 2: {
			// 设置功能类型
			syncController.getTaskState().setFunction(2);
			// 设置功能标志
			syncController.setFunctionName("fast");
			// Here the quick route needs canFastSync to be true instead of the controller being
			// unregistered, and it posts message 3.
			if (syncController.getContactInfo().getCount() != 0
					&& syncController.canFastSync()
					&& !syncController.getAuthState().getFlag().equals("1")
					&& ServerSettings.getInstance().getStatus().equals("0")) {
				Message msg = new Message();
				msg.what = 3;
				syncController.handler.sendMessage(msg);
				break;
			}
			if (!AppState.updateChecked) {
				syncController.showWaiting(R.string.checking_update);
				syncController.startCheck();
			} else {
				syncController.showWaiting(R.string.checking_data);
				syncController.startCheck();
			}
			syncController.getTaskState().setStage(5);
			Message msg = new Message();
			msg.what = 21;
			syncController.handler.sendMessage(msg);
			break;
		}
		// Cell 3 is charge in mode 1, so only that mode clears chargeQueried and posts message 7.
		// In the other layout the cell is help and shows a NoticeDialog.
		case 3:
			// 设置功能类型
			syncController.getTaskState().setFunction(3);
			syncController.getTaskState().setStage(5);
			switch (AppState.connMode) {
			case 1: {
				AppState.chargeQueried = false;
				syncController.setFunctionName("charge");
				Message msg = new Message();
				msg.what = 7;
				syncController.handler.sendMessage(msg);
				break;
			}
			default:
				(new NoticeDialog(this)).show();
				break;
			}
			break;
		// Cell 4 is friend in mode 1, which runs the check in standard mode. In the other layout
		// it is note, which posts message 19, as cell 6 does in mode 1.
		case 4:
			// 设置功能类型
			syncController.getTaskState().setFunction(4);
			switch (AppState.connMode) {
			case 1: {
				syncController.setFunctionName("friend");
				if (!AppState.updateChecked) {
					syncController.showWaiting(R.string.checking_update);
					syncController.startCheck();
				} else {
					syncController.showWaiting(R.string.checking_data);
					syncController.startCheck();
				}
				syncController.getTaskState().setStage(5);
				syncController.setStandardMode(true);
				Message msg = new Message();
				msg.what = 21;
				syncController.handler.sendMessage(msg);
				break;
			}
			default: {
				syncController.getTaskState().setStage(5);
				Message msg = new Message();
				msg.what = 19;
				syncController.handler.sendMessage(msg);
				break;
			}
			}
			break;
		// Password always runs the data check, with no update-check branch and no quick route.
		case 5: {
			// 设置功能类型
			syncController.getTaskState().setFunction(5);
			syncController.showWaiting(R.string.checking_data);
			syncController.startCheck();
			syncController.getTaskState().setStage(5);
			syncController.setFunctionName("password");
			syncController.setStandardMode(true);
			Message msg = new Message();
			msg.what = 21;
			syncController.handler.sendMessage(msg);
			break;
		}
		// Cell 6 is note in mode 1 (message 19) and open otherwise; open asks for confirmation
		// through ModeOkListener.
		case 6:
			// 设置功能类型
			syncController.getTaskState().setFunction(6);
			switch (AppState.connMode) {
			case 1: {
				syncController.getTaskState().setStage(5);
				Message msg1 = new Message();
				msg1.what = 19;
				syncController.handler.sendMessage(msg1);
				break;
			}
			default:
				AlertDialog.Builder builder ;
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.open_idea);
				builder.setMessage(R.string.open_contend);
				builder.setPositiveButton(R.string.ok,
						new ModeOkListener(this));
				builder.show();
				break;
			}
			break;
		// Mirror of cell 3: help in mode 1 shows the NoticeDialog, and charge in other modes posts
		// message 7.
		case 7:
			// 设置功能类型
			syncController.getTaskState().setFunction(7);
			syncController.getTaskState().setStage(5);
			switch (AppState.connMode) {
			case 1:
				(new NoticeDialog(this)).show();
				break;
			default: {
				AppState.chargeQueried = false;
				syncController.setFunctionName("charge");
				Message msg1 = new Message();
				msg1.what = 7;
				syncController.handler.sendMessage(msg1);
				break;
			}
			}
			break;
		// About is cell 8 in both layouts, so no mode check is needed.
		case 8: {
			// 设置功能类型
			syncController.getTaskState().setFunction(8);
			syncController.getTaskState().setStage(5);
			Message msg = new Message();
			msg.what = 29;
			syncController.handler.sendMessage(msg);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 释放保持屏幕点亮的WakeLock
	 */
	public static void releaseWakeLock() {
		// The isHeld test skips locks that were never acquired or are already released, so
		// repeated calls do nothing extra.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static void exitProcess() {
		// Ends the process by its own pid; onDestroy does the same.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 显示退出询问框
	 */
	private void showExitDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setTitle(R.string.exit_title);
		localBuilder.setMessage(R.string.exit_message);
		localBuilder.setPositiveButton(R.string.ok,
				new MainExitOkListener(this));
		localBuilder.setNegativeButton(R.string.cancel,
				new MainExitCancelListener(this));
		localBuilder.show();
	}

	/**
	 * 根据连接模式设置主界面的图标
	 */
	public final void initMenuGrid() {
		// Builds one map per cell under the keys "imageId" and "text", which must match the
		// from-keys passed to SimpleAdapter below.
		ArrayList itemList = new ArrayList();
		// The bound 9 matches the length of all four icon and title arrays.
		for (int i = 0; i < 9; i++) {
			HashMap localHashMap = new HashMap();
			switch (AppState.connMode) {
			case 1:
				localHashMap.put("imageId", modeOneIcons[i]);
				localHashMap.put("text", getString(modeOneTitles[i]));
				break;
			default:
				localHashMap.put("imageId", modeTwoIcons[i]);
				localHashMap.put("text", getString(modeTwoTitles[i]));
				break;
			}
			itemList.add(localHashMap);
		}
		SimpleAdapter localSimpleAdapter = new SimpleAdapter(this, itemList,
				R.layout.main_item,
				new String[] { "imageId", "text" },
				new int[] { R.id.main_icon, R.id.main_text });
		this.gridView.setAdapter(localSimpleAdapter);
		// 重新设置主菜单的选择功能项监听事件
		gridView.setOnItemClickListener(this);
		// After the rebuild, each mode gets a follow-up. Mode 1 clears the stored password, mode 2
		// offers an available update, and mode 0 asks for settings when the phone number or
		// password is empty.
		switch (AppState.connMode) {
		case 1:
			AppState.password = "";
			break;
		case 2:
			if (AppState.updateAvailable)
				new UpdateDialog(this).show();
			break;
		// The grid above was built with the modeTwo arrays, so it is rebuilt with the mode 1
		// layout when the mode changes here.
		case -1:
			// The recursion happens once: on the second call connMode is 1, and that case does not
			// recurse.
			if (AppState.isNewSdk) {
				AppState.connMode = 1;
				initMenuGrid();
			}
			break;
		case 0:
			// 没有手机号或密码时弹出设置对话框
			if (TextUtils.isEmpty(AppState.phoneNumber)
					|| TextUtils.isEmpty(AppState.password)) {
				if (settingDialog != null) {
					settingDialog = null;
				}
				// Grid focus is turned off so the settings dialog gets key input; restoreGridFocus
				// turns it back on.
				this.gridView.setFocusable(false);
				this.gridView.setFocusableInTouchMode(false);
				settingDialog = new SettingDialog(this);
				settingDialog.show();
			}
			break;
		default:
		}
	}

	/**
	 * 专门针对非触屏设备的上下左右键的处理手段
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Treats the nine cells as a 3x3 grid numbered 0 to 8. Only key-down of the five D-pad
		// keys is consumed; key-up events and all other keys go to super.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				/* 焦点项移到左侧 */
				AppState.selectedIndex = --AppState.selectedIndex >= 0 ? AppState.selectedIndex : 8;
				gridView.setSelection(AppState.selectedIndex);
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				/* 焦点项移到右侧 */
				AppState.selectedIndex = ++AppState.selectedIndex <= 8 ? AppState.selectedIndex : 0;
				gridView.setSelection(AppState.selectedIndex);
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				/* 焦点项上移一行，越过首行时移到末行 */
				AppState.selectedIndex = AppState.selectedIndex - 3 < 0 ? AppState.selectedIndex + 6
						: AppState.selectedIndex - 3;
				// Up from cell 1 gives 1 - 3 < 0, so the selection moves to 7. Down from 7 gives
				// 10 > 8, so it moves to 1.
				gridView.setSelection(AppState.selectedIndex);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				/* 焦点项下移一行，越过末行时移到首行 */
				AppState.selectedIndex = AppState.selectedIndex + 3 > 8 ? AppState.selectedIndex - 6
						: AppState.selectedIndex + 3;
				gridView.setSelection(AppState.selectedIndex);
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Runs the function for the index tracked here, not the GridView's own selection.
				selectItem(AppState.selectedIndex);
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	public final void restoreGridFocus() {
		// Re-enables both focus modes if either is off or the grid lacks focus; it does not
		// request focus itself.
		if ((!this.gridView.isFocusable())
				|| (!this.gridView.isFocusableInTouchMode())
				|| (!this.gridView.isFocused())) {
			this.gridView.setFocusable(true);
			this.gridView.setFocusableInTouchMode(true);
		}
	}

	/**
	 * 应用程序主要入口逻辑。
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// connMode is taken from the saved bundle only while the static value is still -1, so a
		// value already set in this process wins. Phone number and password are restored whenever
		// a bundle exists.
		if (AppState.connMode == -1
				&& savedInstanceState != null) {
			AppState.connMode = savedInstanceState.getInt("CONN_MODE");
		}
		if (savedInstanceState != null) {
			AppState.phoneNumber = savedInstanceState.getString("PHONENUMBER");
			AppState.password = savedInstanceState.getString("PASSWORD");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// instance must be set before setActivity, which receives it through getInstance. gridView
		// must be found before initMenuGrid uses it.
		MainViewActivity.instance = this;
		gridView = (GridView) findViewById(R.id.MainGridView);
		// 主业务逻辑控制器实例
		syncController = SyncController.getInstance();
		syncController.setActivity(MainViewActivity.getInstance());
		initMenuGrid();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is settings in mode 0, register in mode 1, and absent otherwise; id 1 is
		// always exit. onOptionsItemSelected dispatches on these ids.
		switch (AppState.connMode) {
		case 0:
			menu.add(0, 0, 0, R.string.setting);
			break;
		case 1:
			menu.add(0, 0, 0, R.string.regedit);
			break;
		default:
			break;
		}

		menu.add(0, 1, 0, R.string.exit_title);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first, then the whole process is killed, so closing this screen
		// ends the app.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 主菜单处理按下选择的菜单项
	 */
	public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
		/* 重新获取当前焦点所在项索引号 */
		AppState.selectedIndex = position;
		// Cells that need no network skip the check: 6, 7 and 8 in mode 1, and 3, 4, 6 and 8
		// otherwise. For the rest, network type -1 shows a toast and stops. Type 0 starts the
		// helper chosen by helperType and rebuilds the grid. Type 1 tries mode 2 and falls back to
		// mode 0. The default branch repeats this logic with a different skip set.
		switch (AppState.connMode) {
		case 1:
			if (position != 6 && position != 7 && position != 8) {
				switch (NetworkChecker.getInstance(this).getNetworkType()) {
				case -1:
					Toast.makeText(this,
							"\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u8bbe\u7f6e",
							Toast.LENGTH_LONG).show();
					return;
				case 0:
					switch (AppState.helperType) {
					case 0:
						BackupHelper.getInstance(this).start();
						break;
					case 1:
						RestoreHelper.getInstance(this).start();
						break;
					default:
						break;
					}
					initMenuGrid();
					// If the rebuild left mode 0 without credentials, initMenuGrid has already
					// opened the settings dialog, so the function is not started.
					if (AppState.connMode == 0
							&& (TextUtils.isEmpty(AppState.phoneNumber) || TextUtils
									.isEmpty(AppState.password))) {
						return;
					}
					break;
				case 1:
					AppState.connMode = 2;
					// When the backup helper is ready, connMode stays 2. If configValue is empty,
					// message 36 is posted to the controller instead of running the function.
					if (BackupHelper.getInstance(this).isReady()) {
						initMenuGrid();
						if (TextUtils.isEmpty(AppState.configValue)) {
							Message initMessage = new Message();
							initMessage.what = 36;
							SyncController.getInstance().handler.sendMessage(initMessage);
							return;
						}
						break;
					}
					// Otherwise mode 0 is used, and the function runs only when both phone number
					// and password are already known.
					AppState.connMode = 0;
					initMenuGrid();
					if (!TextUtils.isEmpty(AppState.phoneNumber)
							&& !TextUtils.isEmpty(AppState.password)) {
						break;
					}
					return;
				default:
					break;
				}
			}
			break;
		default:
			if (position != 3 && position != 4 && position != 6 && position != 8) {
				switch (NetworkChecker.getInstance(this).getNetworkType()) {
				case -1:
					Toast.makeText(this,
							"\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u8bbe\u7f6e",
							Toast.LENGTH_LONG).show();
					return;
				case 0:
					switch (AppState.helperType) {
					case 0:
						BackupHelper.getInstance(this).start();
						break;
					case 1:
						RestoreHelper.getInstance(this).start();
						break;
					default:
						break;
					}
					initMenuGrid();
					if (AppState.connMode == 0
							&& (TextUtils.isEmpty(AppState.phoneNumber) || TextUtils
									.isEmpty(AppState.password))) {
						return;
					}
					break;
				case 1:
					AppState.connMode = 2;
					if (BackupHelper.getInstance(this).isReady()) {
						initMenuGrid();
						if (TextUtils.isEmpty(AppState.configValue)) {
							Message initMessage = new Message();
							initMessage.what = 36;
							SyncController.getInstance().handler.sendMessage(initMessage);
							return;
						}
						break;
					}
					AppState.connMode = 0;
					initMenuGrid();
					if (!TextUtils.isEmpty(AppState.phoneNumber)
							&& !TextUtils.isEmpty(AppState.password)) {
						break;
					}
					return;
				default:
					break;
				}
			}
			break;
		}
		// selectItem reads connMode as the branches above left it, so the cell is read in the
		// layout now shown.
		selectItem(position);

	}

	public void onItemSelected(AdapterView arg0, View arg1, int position,
			long arg3) {
		// Takes the grid's first child view, whatever the position, and gives it the selected
		// drawable.
		ImageView mImageView = ((ImageView) arg0.getChildAt(0));
		mImageView.setImageDrawable(this.getResources().getDrawable(
				R.drawable.selected));
	}

	/** 返回键时弹出退出提示框 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key on key-down is consumed; other keys return false without calling
		// super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showExitDialog();
				ret = true;
				break;
			default:
				break;
			}
		}
		return ret;
	}

	public void onNothingSelected(AdapterView paramAdapterView) {
		((ImageView) paramAdapterView.getChildAt(0)).setImageDrawable(null);
	}

	public boolean onOptionsItemSelected(MenuItem menu) {
		super.onOptionsItemSelected(menu);
		switch (menu.getItemId()) {
		case 0:
			// In mode 0, item 0 opens a new SettingDialog. In mode 1 it starts a register check in
			// standard mode and posts message 21, as selectItem does for its checked functions.
			switch (AppState.connMode) {
			case 0:
				if (settingDialog != null) {
					settingDialog = null;
				}
				settingDialog = new SettingDialog(this);
				settingDialog.show();
				break;
			case 1:
				AppState.syncRunning = false;
				AppState.syncFinished = false;
				syncController.showWaiting(R.string.checking_data);
				syncController.startCheck();
				syncController.getTaskState().setStage(5);
				syncController.setFunctionName("op_register");
				syncController.setStandardMode(true);
				Message msg = new Message();
				msg.what = 21;
				syncController.handler.sendMessage(msg);
				break;
			default:
				break;
			}
			break;
		case 1:
			showExitDialog();
			break;
		}
		return super.onOptionsItemSelected(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removing and re-adding ids 0 and 1 each time the menu opens keeps item 0's label in step
		// with connMode changes made after onCreateOptionsMenu.
		if (menu != null) {
			menu.removeItem(0);
			menu.removeItem(1);
		}

		switch (AppState.connMode) {
		case 0:
			menu.add(0, 0, 0, R.string.setting);
			break;
		case 1:
			menu.add(0, 0, 0, R.string.regedit);
			break;
		default:
			break;
		}

		menu.add(0, 1, 0, R.string.exit_title);
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Saves the three values that onCreate reads back under the same keys.
		outState.putInt("CONN_MODE", AppState.connMode);
		outState.putString("PASSWORD", AppState.password);
		outState.putString("PHONENUMBER", AppState.phoneNumber);
		super.onSaveInstanceState(outState);
	}

	protected void onStop() {
		super.onStop();
		AppState.stopped = true;
	}

}
