/*
 * Collects a new password twice for the mobile number and verification code passed in the
 * launching intent, validates it, and asks the shared LoginManager to register the account. The
 * register button stays disabled until both fields hold text. A click runs checkInputFormat, which
 * returns either the sentinel "ok" or a message to show as a toast. The activity is the
 * LoginManager listener from onResume until onDestroy. onLoginEnd then opens
 * SettingRegisterFinished with the pass id, mobile and password, or logs the error code.
 */
package com.chinamobile.contacts.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.utils.LoginManager;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.chinamobile.icloud.im.log.mode.LogEntity;
import com.chinamobile.icloud.im.log.util.LogDatabaseManager;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.huawei.pisa.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingNewRegisterPassword extends ICloudActivity implements View.OnClickListener, LoginManager.LoginListener, TextWatcher {

	/**
	 * Static, so the value outlives this activity instance; onCreate only overwrites mobile and
	 * code when the intent has extras, otherwise earlier values stay.
	 */
	public static String mobile;//手机号码
	public static String code;//验证码

	private Context mContext;

	private Button rRegisterNowBtn;

	/**
	 * Reused for every failed registration; only the operate type and error code are set before
	 * each insert.
	 */
	private LogEntity logEntity = new LogEntity();

	/**
	 * Set to the registration mode just before the request; onLoginStart compares against it,
	 * while onLoginEnd uses its own parameter of the same name.
	 */
	private int action;

	private LoginManager lm;

	private EditText  rPasswordEt;//密码输入
	private EditText  rPasswordAgainEt;//密码输入

	/**
	 * Static and filled on each register click, then forwarded to SettingRegisterFinished after a
	 * successful registration.
	 */
	public static String password1;//密码

	private IcloudActionBar iActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new_login_register_password);
		mContext = this;
		lm = LoginManager.getInstance(this);

		Bundle bundle = getIntent().getExtras();
		//获取intent对象
		if(bundle != null) {
			mobile = bundle.getString("mobile");
			code = bundle.getString("code");
		}
		initView();
		addListener();

		initActionBar();
	}

	private void initActionBar() {
		iActionBar = getIcloudActionBar();
		iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
		iActionBar.setDisplayAsUpTitle("注册");
		iActionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);
		iActionBar.setDisplayAsUpTitleBtn("", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// LoginManager is a singleton with one listener slot, so this screen claims it each time
		// it comes to the front.
		lm.setLoginListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the slot so the singleton no longer calls back into a destroyed activity.
		lm.setLoginListener(null);
	}

	private void addListener() {
		rRegisterNowBtn.setOnClickListener(this);
	}

	private void initView() {
		rRegisterNowBtn = (Button) findViewById(R.id.setting_register_now_btn);
		// Starts disabled with the pale text colour; onTextChanged switches it on once both fields
		// are non-empty.
		rRegisterNowBtn.setEnabled(false);
		rRegisterNowBtn.setTextColor(0xffd0e8e4);

		rPasswordEt = (EditText) findViewById(R.id.setting_register_input_pw_et);
		// Both fields share this activity as their watcher, so onTextChanged cannot rely on which
		// field changed.
		rPasswordEt.addTextChangedListener(this);

		rPasswordAgainEt = (EditText) findViewById(R.id.setting_register_input_pw_again_et);
		rPasswordAgainEt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.iab_back_area:
				finish();
				break;
			case R.id.agreement_text:
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://wap.cmpassport.com/resources/html/contract.html ");
				intent.setData(content_url);
				startActivity(intent);
				break;
			case R.id.setting_register_now_btn:
				// Read into the static field so the value is still available when onLoginEnd fires
				// later.
				password1 = rPasswordEt.getText().toString();
				String password2 = rPasswordAgainEt.getText().toString();

				String result = checkInputFormat(password1, password2);
				// checkInputFormat signals success only with the exact string "ok"; any other
				// return value is a message for the user.
				if (result.equals("ok")) {
					action = LoginManager.UNIFIED_REGIST_MODE;
					lm.unifiedAuthenticate(action, mobile, password1, code);
				} else {
					Toast.makeText(mContext, result, 1000).show();
					// Clears both fields on every rejection, including the empty case where
					// checkInputFormat itself does not clear them.
					rPasswordEt.setText("");
					rPasswordAgainEt.setText("");
				}
				break;
		}
	}


	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks both fields rather than s, because either field may have triggered the callback;
		// emptying either one disables the button again.
		if(rPasswordEt.getText().toString().length()>0&&rPasswordAgainEt.getText().toString().length()>0){
			rRegisterNowBtn.setEnabled(true);
			rRegisterNowBtn.setTextColor(0xffffffff);
		}else{
			rRegisterNowBtn.setEnabled(false);
			rRegisterNowBtn.setTextColor(0xffd0e8e4);

		}
	}

	public static Intent createIntent(Context context, String Mmobile, String Mcode) {
		Intent intent = new Intent(context, SettingNewRegisterPassword.class);

		// Extras are added only when both values are non-null; otherwise onCreate sees no bundle
		// and the static mobile and code stay unchanged.
		if (Mmobile != null && Mcode != null ) {
			Bundle bundle = new Bundle();
			bundle.putString("mobile", Mmobile);
			bundle.putString("code", Mcode);
			intent.putExtras(bundle);
		}
		return intent;
	}

	/**
	 * Runs the checks in a fixed order and returns at the first failure. For example, "1234567"
	 * passes the length and match checks but fails the digits-only rule at 7 < 8. "12345678"
	 * passes that rule but is then rejected as strictly ascending. "abc123" is accepted, because
	 * 'c' is greater than '1' in char order.
	 */
	private String checkInputFormat(String password1, String password2) {
		//判断密码是否为空
		if (password1.length() == 0 || password2.length() == 0) {
			// Reached only on a direct call, since the button is disabled while either field is
			// empty.
			return "密码不能为空";
		}

		//判断密码长度
		if (password1.length() < 6) {
		    rPasswordEt.setText("");
			rPasswordAgainEt.setText("");
			rPasswordEt.setFocusableInTouchMode(true);
			rPasswordEt.requestFocus();
			return "密码长度不能少于6位，请重新输入";
		} else {
			//判断两次输入的密码是否一致
			if (!password1.equals(password2)) {
				rPasswordEt.setText("");
				rPasswordAgainEt.setText("");
				rPasswordEt.setFocusableInTouchMode(true);
				rPasswordEt.requestFocus();
				return "两次输入的密码不一致";
			}

			//判断纯数字条件，密码不能小于8位
			Pattern p2 = Pattern.compile("^[0-9]+$");
			Matcher m2 = p2.matcher(password1);
			// The pattern is anchored at both ends, so find() here means the whole password is
			// digits.
			if (m2.find() && (password1.length() < 8)) {
				rPasswordEt.setText("");
				rPasswordAgainEt.setText("");
				rPasswordEt.setFocusableInTouchMode(true);
				rPasswordEt.requestFocus();
				return "纯数字密码不能少于8位，请重新输入";
			}

			//判断字符组合
			Pattern p3 = Pattern.compile("^[A-Za-z0-9_~@\\$\\^]+$");
			// Allows only ASCII letters, digits, underscore, tilde, at sign, dollar and caret,
			// across the whole string.
			Matcher m3 = p3.matcher(password1);
			if (m3.find()) {
				// strictlyDescending stays true only if every char is strictly greater than the next, as in
				// "654321". Since length is at least 6 here, the pair loops always run.
				Boolean strictlyDescending = true;
				for (int i = 0; i < password1.length() - 1; i++) {
					char[] password = password1.toCharArray();  //数组
					if (password[i] <= password[i + 1])//不满足条件，数组中的一个元素不大于后一个元素
					{
						strictlyDescending = false;    //不满足
						break;
					}
				}
					// allSame stays true only if all chars are identical, as in "aaaaaa".
					Boolean allSame = true;
					for (int i = 0; i < password1.length() - 1; i++) {
						char[] password = password1.toCharArray();  //数组
						if (password[i] != password[i + 1]) {
							allSame = false;    //不满足
							break;
						}
						}

				// strictlyAscending stays true only if every char is strictly less than the next, as in
				// "123456" or "abcdef".
				Boolean strictlyAscending = true;
				for (int i = 0; i < password1.length() - 1; i++) {
					char[] password = password1.toCharArray();  //数组
					if (password[i] >= password[i + 1])//不满足条件，数组中的一个元素不小于后一个元素
					{
						strictlyAscending = false;    //不满足
						break;
					}
						}

				// Comparisons use char codes, so mixed case such as "Aa" counts as ascending
				// because 'A' is below 'a'.
				if (!strictlyDescending && !allSame && !strictlyAscending) {
					return "ok";
				} else {
					rPasswordEt.setText("");
					rPasswordAgainEt.setText("");
					rPasswordEt.setFocusableInTouchMode(true);
					rPasswordEt.requestFocus();
					return "密码不能为字符串联，如123456、AAAAAA";
				}

			} else {
				rPasswordEt.setText("");
				rPasswordAgainEt.setText("");
				rPasswordEt.setFocusableInTouchMode(true);
				rPasswordEt.requestFocus();
				return "密码包含非法字符，请重新输入";
			}
			}
	}

	@Override
	public void onLoginStart(String message) {
		if (action == LoginManager.UNIFIED_SMS_GETTING_MODE) {
		}
	}

	@Override
	public void onLoginEnd(int action, Auth auth) {
		// A result code of 1 is treated as success in both branches.
		if ((action == LoginManager.UNIFIED_SMS_GETTING_MODE || action == LoginManager.SMSGETTINGMODE)
				&& auth.getResult_code() == 1 && TextUtils.isEmpty(auth.getPassword())) {
			// Posts to a new RockHandler, whose handleMessage reads the message but changes no
			// state.
			new RockHandler().sendEmptyMessage(0);
		} else if (action == LoginManager.UNIFIED_REGIST_MODE) {
			if (auth.getResult_code() == 1) {

				Toast.makeText(mContext, "注册成功", 1000).show();
				Intent i = new Intent(mContext, SettingRegisterFinished.class);
				i.putExtra("pass_id",auth.getCcid());
				i.putExtra("mobile",mobile);
				i.putExtra("password",password1);
				i.getFlags();
				// CLEAR_TOP removes any activities above an existing SettingRegisterFinished in
				// the task before it is shown.
				i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
				i.getFlags();
				startActivity(i);
				finish();
			}else{
				//记录注册失败操作类型
				logEntity.setOperate_type(String.valueOf(3));

				//更新注册失败错误码字段，并保存
				logEntity.setErro_code(String.valueOf(auth.getError_code()));
				// Saves one log row per failed attempt, with the operate type and the server error
				// code.
				LogDatabaseManager.getInstance().insert(logEntity);

				Toast.makeText(mContext, "注册失败:" + auth.getError_message(), 1000).show();
			}
		}
	}

	class RockHandler extends Handler {
		private int step = 60;

		public RockHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StringBuilder sb = new StringBuilder();
			int what = msg.what;

		}
	}
	
}
