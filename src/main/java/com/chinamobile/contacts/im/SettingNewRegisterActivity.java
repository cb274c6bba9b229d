/*
 * Registration screen where the user enters a phone number, requests an SMS verification code and
 * then moves on to the password screen with that number and code. onCreate registers a local
 * receiver for the "register" action that finishes this screen, and onDestroy removes it. onResume
 * prefills the number from the saved item, or else from the SIM line number. Text changes enable
 * the buttons. A code request goes through LoginManager, which calls back onLoginStart and
 * onLoginEnd; these drive a progress dialog, the RockHandler countdown on the code button, and the
 * move to the next screen.
 */
package com.chinamobile.contacts.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.LoginManager;
import com.chinamobile.contacts.im.utils.ProgressDialog;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.huawei.pisa.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingNewRegisterActivity extends ICloudActivity implements
		View.OnClickListener, LoginManager.LoginListener, TextWatcher {
	private IcloudActionBar iActionBar;
	private Button rRegisterNowBtn;
	private Button rGetVerCodeBtn;
	private EditText rPhoneNumEt;
	private EditText rVerCodeEt;
	private EditText dVerCodeEt;
	private Context mContext;
	/**
	 * Static, so the last number entered outlives this instance; it is set on the get-code click,
	 * the register click and in onLoginEnd.
	 */
	public static String mobile;
	private CheckBox rCheckBox;
	private TextView agreementText;
	private LocalBroadcastManager register;
	private BroadcastReceiver mReceiver;
	private LoginManager lm;
	/**
	 * Holds the last requested mode; onLoginStart reads this field, while onLoginEnd uses its own
	 * parameter, which shadows it.
	 */
	private int action;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		register = LocalBroadcastManager.getInstance(this);
		mReceiver = new RefreshAppThemeBroadcast();
		IntentFilter filter = new IntentFilter("register");
		// Any local broadcast with action "register" closes this screen; the receiver is
		// unregistered in onDestroy.
		register.registerReceiver(mReceiver, filter);
		setContentView(R.layout.setting_new_login_register);
		mContext = this;
		lm = LoginManager.getInstance(this);
		initActionBar();
		initView();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-attached on each resume because onDestroy clears it and onClick sets it again.
		lm.setLoginListener(this);
		String data = LoginInfoSP.getItem(this);
		// Matches exactly 11 digits starting with 1; a 10- or 12-digit value fails, and so does a
		// value starting with another digit.
		Pattern p1 = Pattern.compile("^(1)\\d{10}$");
		Matcher m1 = p1.matcher(data);
		if (TextUtils.isEmpty(data) || !m1.find()) {
			String line1Number = App.getApplication().getTelephonyManager()
					.getLine1Number();
			if (!TextUtils.isEmpty(line1Number)) {
				if (line1Number.length() > 11) {
					// A longer value such as +86 or 86 followed by 11 digits keeps just the last 11.
					line1Number = line1Number.substring(line1Number.length() - 11);
				}
				rPhoneNumEt.setText(line1Number);
			}
		} else {
			rPhoneNumEt.setText(data);
			// Places the cursor after the prefilled number.
			rPhoneNumEt.setSelection(data.length());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener so later results from lm no longer reach this instance.
		lm.setLoginListener(null);
		register.unregisterReceiver(mReceiver);
	}

	private class RefreshAppThemeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SettingNewRegisterActivity.this.finish();
		}
	}

	private void addListener() {
		rGetVerCodeBtn.setOnClickListener(this);
		rRegisterNowBtn.setOnClickListener(this);

	}

	private void initActionBar() {
		iActionBar = getIcloudActionBar();
		iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
		iActionBar.setDisplayAsUpTitle("注册");
		iActionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);
		iActionBar.setDisplayAsUpTitleBtn("",
				null);
	}

	private void initView() {
		rRegisterNowBtn = (Button) findViewById(R.id.setting_register_now_btn);
		// Both buttons start disabled; onTextChanged enables them once the fields have input.
		rRegisterNowBtn.setEnabled(false);
		rRegisterNowBtn.setTextColor(0xffd0e8e4);

		rGetVerCodeBtn = (Button) findViewById(R.id.setting_register_get_ver_btn);
		rGetVerCodeBtn.setEnabled(false);
		rGetVerCodeBtn.setTextColor(0xffd1d1d1);

		rPhoneNumEt = (EditText) findViewById(R.id.setting_register_phone_et);
		rPhoneNumEt.addTextChangedListener(this);

		rVerCodeEt = (EditText) findViewById(R.id.setting_register_ver_code_et);
		// Both fields share one watcher, and onTextChanged re-reads both fields instead of using
		// its arguments.
		rVerCodeEt.addTextChangedListener(this);
		rCheckBox = (CheckBox) findViewById(R.id.setting_register_checkbox);
		agreementText = (TextView) findViewById(R.id.agreement_text);
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementText.setClickable(true);
		agreementText.setOnClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 都有值才使用
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Registering needs both fields non-empty, while requesting a code needs only the phone
		// number.
		if (rPhoneNumEt.getText().toString().length() > 0
				&& rVerCodeEt.getText().toString().length() > 0) {
			rRegisterNowBtn.setEnabled(true);
			rRegisterNowBtn.setTextColor(0xffffffff);
		} else {
			rRegisterNowBtn.setEnabled(false);
			rRegisterNowBtn.setTextColor(0xffd0e8e4);
		}
		// 输入的有值，就不置灰
		if (rPhoneNumEt.getText().toString().length() > 0) {
			rGetVerCodeBtn.setEnabled(true);
			rGetVerCodeBtn.setTextColor(0xff000000);
		} else {
			rGetVerCodeBtn.setEnabled(false);
			rGetVerCodeBtn.setTextColor(0xffd1d1d1);

		}
	}

	@Override
	public void onClick(View v) {
		// The listener is re-set before any request is made from this screen.
		lm.setLoginListener(this);
		switch (v.getId()) {
		case R.id.iab_back_area:
			finish();
			break;
		case R.id.setting_register_get_ver_btn:
			// 1、获取用户填写的电话号码
			mobile = rPhoneNumEt.getText().toString();
			// 2、判断电话号码输入是否合理
			Pattern p1 = Pattern.compile("^(1)\\d{10}$");
			Matcher m1 = p1.matcher(mobile);
			// The pattern is anchored at both ends, so find accepts only a whole-string match.
			if (!m1.find()) {
				Toast.makeText(mContext,
						getString(R.string.phone_number_error), 1000).show();
			} else {
				// 3、调用LoginManager中的获取验证码方法
				action = LoginManager.UNIFIED_SMS_GETTING_MODE;
				lm.unifiedAuthenticate(action, mobile);
				// 由于点击获得验证码时已经确保手机号的有效性，因此在这一步保存
				rVerCodeEt.setEnabled(true);
				LoginInfoSP.saveItem(this, mobile);
			}
			break;
		case R.id.agreement_text:

			// 定义好意图，打开协议网页
			Intent intent = new Intent();
			// Action

			intent.setAction(Intent.ACTION_VIEW);
			// 数据
			Uri content_url = Uri.parse("http://passport.example/resources/html/contract.html ");
			intent.setData(content_url);
			// 发起意图
			startActivity(intent);
			break;
		case R.id.setting_register_now_btn:
			// The empty branch lets a checked box fall through; unchecked, the method toasts and
			// returns before reading the fields.
			if (rCheckBox.isChecked()) {
			} else {
				Toast.makeText(mContext, "请先阅读示例互联网通行证协议", 1000).show();
				return;
			}

			mobile = rPhoneNumEt.getText().toString();
			String code = rVerCodeEt.getText().toString();
			// The helper returns "ok" or the message to show.
			String result = checkInputFormat(mobile, code);
			if (result.equals("ok")) {
				Intent i = SettingNewRegisterPassword.createIntent(this,
						mobile, code);
				startActivity(i);
			} else {
				Toast.makeText(mContext, result, 1000).show();
			}
			break;
		}
	}

	/**
	 * Checks in order: empty number, number pattern, empty code, then a code of exactly six
	 * digits, and returns the first failure. For example, a valid number with code "12345" yields
	 * the six-digit message, while a 10-digit number fails on the pattern before the code is
	 * looked at.
	 */
	private String checkInputFormat(final String number, final String code) {
		String result = "ok";
		if (number.length() == 0) {
			result = "手机号不能为空";
		} else {
			Pattern p1 = Pattern.compile("^(1)\\d{10}$");
			Matcher m1 = p1.matcher(number);
			if (!m1.find()) {
				result = getString(R.string.phone_number_error);
			} else if (code.length() == 0) {
				result = "验证码不能为空";
			} else {
				Pattern p = Pattern.compile("^\\d{6}$");
				Matcher m = p.matcher(code);
				if (!m.find()) {
					result = "请输入6位纯数字验证码";
				}
			}
		}
		return result;
	}

	@Override
	public void onLoginStart(String message) {
		// Only a code request gets its own message and locks the code button; the dialog cannot be
		// cancelled either way.
		if (action == LoginManager.UNIFIED_SMS_GETTING_MODE) {
			message = "正在获取验证码，请稍候...";
			rGetVerCodeBtn.setClickable(false);
		}
		dialog = new ProgressDialog(mContext, message);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onLoginEnd(int action, Auth auth) {
		// A code request that succeeded but returned no password means the SMS is still awaited.
		// It starts a new countdown handler and keeps the dialog showing with a waiting message.
		if (((action == LoginManager.UNIFIED_SMS_GETTING_MODE) || (action == LoginManager.SMSGETTINGMODE))
				&& auth.getResult_code() == 1
				&& TextUtils.isEmpty(auth.getPassword())) {
			new RockHandler().sendEmptyMessage(0);
			dialog.setMessage("正在等待验证码短信，请稍候...");
			dialog.setCancelable(false);
			dialog.show();
		} else {
			// A fresh handler gets message 1 and then message 2; both run in order on the main
			// looper, so the button ends up re-enabled as in case 2.
			if (dialog != null) {
				dialog.dismiss();
				new RockHandler().sendEmptyMessage(1);
				new RockHandler().sendEmptyMessage(2);
			}
			// 注册部分
			if (action == LoginManager.UNIFIED_REGIST_MODE) {
				if (auth.getResult_code() == 1) {
					Toast.makeText(mContext, "注册成功", 1000).show();
					Intent i = new Intent(mContext,
							SettingRegisterFinished.class);
					i.putExtra("pass_id", auth.getCcid());
					i.putExtra("mobile", mobile);
					startActivity(i);
					finish();
				} else {
					// For this error code, the code field is cleared and focused so a new code can
					// be entered.
					if (auth.getError_code() == -32227) {
						this.rVerCodeEt.setText("");
						this.rVerCodeEt.setFocusableInTouchMode(true);
						this.rVerCodeEt.requestFocus();
					}

					Toast.makeText(mContext,
							"注册失败" + ":" + auth.getError_message(), 1000)
							.show();
				}
			} else {// 获得验证码部分
				// A successful code request fills the field with the returned code and opens the
				// password screen only if the box is checked.
				if (auth.getResult_code() == 1) {
					rVerCodeEt.setText(auth.getPassword());
					// 判断后跳转
					if (rCheckBox.isChecked()) {
						mobile = rPhoneNumEt.getText().toString();
						auth.getPassword();
						Intent i = SettingNewRegisterPassword.createIntent(
								mContext, mobile, auth.getPassword());
						startActivity(i);
					} else {
						Toast.makeText(mContext, "请先阅读示例互联网通行证协议",
								1000).show();
					}
				} else {
					// 如果是等待验证码短信，提示用手动获取
					if (auth.getError_code() == LoginManager.TIMEOUTERRORCODE) {
						Toast.makeText(mContext, "请查收短信，手动获取验证码", 2000)
								.show();
					} else {
						Toast.makeText(mContext, auth.getError_message(), 2000)
								.show();
					}
				}
			}

		}
	}

	// 主要是控制，等在取消掉
	class RockHandler extends Handler {

		/**
		 * Each handler instance has its own counter, so every new RockHandler counts down from 60
		 * again.
		 */
		private int step = 60;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StringBuilder sb_getpsd = new StringBuilder();
			switch (msg.what) {

			case 0:

				// For example, the first message shows the resend text with "(60)", decrements
				// step and reposts itself after 1000 ms. About 60 seconds later step reaches 0 and
				// the else branch restores the button.
				if (step > 0) {
					sb_getpsd
							.append(mContext
									.getString(R.string.setting_get_password_again))
							.append("(").append(step).append(")");

					rGetVerCodeBtn.setTextColor(Color.GRAY);
					rGetVerCodeBtn.setClickable(false);
					rGetVerCodeBtn.setText(sb_getpsd.toString());
					step--;
					sendEmptyMessageDelayed(0x00, 1000);
				} else {
					rGetVerCodeBtn.setText(R.string.setting_get_password_again);
					rGetVerCodeBtn.setClickable(true);
					rGetVerCodeBtn.setSelected(false);
					rGetVerCodeBtn.setTextColor(Color.BLACK);
				}

				break;
			// Shows the resend text without a count and keeps the button unclickable.
			case 1:
				sb_getpsd.append(
						mContext.getString(R.string.setting_get_password_again))
						.append("");
				rGetVerCodeBtn.setTextColor(Color.GRAY);
				rGetVerCodeBtn.setClickable(false);
				rGetVerCodeBtn.setText(sb_getpsd.toString());

				break;
			// Restores the resend text, clickability and black color, the same as the end of the
			// countdown.
			case 2:
				rGetVerCodeBtn.setText(R.string.setting_get_password_again);
				rGetVerCodeBtn.setClickable(true);
				rGetVerCodeBtn.setSelected(false);
				rGetVerCodeBtn.setTextColor(Color.BLACK);
			}
		}
	}
}
