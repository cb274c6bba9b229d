/*
 * Shows a network-mode chooser under a custom title bar. onCreate fills a spinner with the two
 * names in netModeNames, styles the title, label and tip views, and wires the spinner, OK and
 * Cancel to listener objects that each receive this activity. The back key opens an exit
 * confirmation dialog whose buttons are handled by two more listener classes. exitProcess ends the
 * whole process rather than only this activity.
 */
package com.huawei.pisa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class FirstAct extends Activity {
	static final String[] netModeNames = { "cmnet", "cmwap" };
	/**
	 * Index-aligned with netModeNames, so entry i holds the string resource paired with mode name
	 * i.
	 */
	static final int[] netModeTipIds = { R.string.cmnettishi,
			R.string.cmwaptishi };
	/**
	 * Set in onCreate so other classes can reach the live activity; null until then.
	 */
	static FirstAct instance;
	Button cancelButton;
	View.OnClickListener cancelListener = new CancelClickListener(this);
	Button okButton;
	View.OnClickListener okListener = new OkClickListener(this);
	TextView okChangeView;
	Spinner netModeSpinner = null;
	AdapterView.OnItemSelectedListener spinnerListener = new NetModeSelectListener(this);
	private ArrayList netModeList;
	int textSize = 12;
	TextView tipView;
	String netModeTip = "\u8bf7\u786e\u5b9a\u60a8\u7684\u8054\u7f51\u65b9\u5f0f\u662f\uff1acmnet";

	String pendingNetMode = "";
	String selectedNetMode = "";
	TextView titleView;

	/**
	 * 结束当前进程
	 */
	static void exitProcess() {
		// Kills the process by its own pid, so everything running in it stops at once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	final void showExitDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setTitle(R.string.exit_title);
		localBuilder.setMessage(R.string.exit_message);
		localBuilder.setPositiveButton(R.string.ok,
				new FirstExitOkListener(this));
		localBuilder.setNegativeButton(R.string.cancel, new FirstExitCancelListener(
				this));
		localBuilder.show();
	}

	/**
	 * \u6a21\u5757\u9996\u6b21\u542f\u52a8\u65f6\u7684\u7f51\u7edc\u8bbe\u7f6e\u754c\u9762
	 */
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		instance = this;
		// Feature 7 is Window.FEATURE_CUSTOM_TITLE. It must be requested before setContentView,
		// and setFeatureInt afterwards swaps in the title layout.
		requestWindowFeature(7);
		setContentView(R.layout.frist);
		getWindow().setFeatureInt(7, R.layout.title);
		this.titleView = ((TextView) findViewById(R.id.title));
		this.titleView.setTextSize(this.textSize);
		this.titleView.setTextColor(-1);
		this.netModeSpinner = ((Spinner) findViewById(R.id.netmode));
		this.netModeList = new ArrayList();
		// Copies both mode names; the bound of 2 matches the length of netModeNames.
		for (int i = 0; i < 2; ++i) {
			this.netModeList.add(netModeNames[i]);
		}
		ArrayAdapter localArrayAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, this.netModeList);
		localArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.netModeSpinner.setAdapter(localArrayAdapter);
		this.netModeSpinner.setOnItemSelectedListener(this.spinnerListener);
		this.okChangeView = ((TextView) findViewById(R.id.okchange));
		this.okChangeView.setTextSize(this.textSize);
		this.okChangeView.setTextColor(-1);
		this.tipView = ((TextView) findViewById(R.id.tishi));
		this.tipView.setTextSize(this.textSize);
		// -16711936 is 0xFF00FF00 (opaque green), which sets the tip apart from the white (-1)
		// title and label text.
		this.tipView.setTextColor(-16711936);
		this.okButton = ((Button) findViewById(R.id.ok));
		this.okButton.setOnClickListener(this.okListener);
		this.cancelButton = ((Button) findViewById(R.id.cancel));
		this.cancelButton.setOnClickListener(this.cancelListener);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bool = false;
		// Only key-down (action 0) of the back key (code 4) is consumed. Every other key or action
		// returns false without reaching super.
		if (paramKeyEvent.getAction() == 0)
			switch (paramInt) {
			case 4:
				showExitDialog();
				bool = true;
			default:
			}
		return bool;
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
	}

}
