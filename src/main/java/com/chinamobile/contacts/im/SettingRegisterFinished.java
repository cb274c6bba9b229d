/*
 * Shows the pass id and mobile number that registration produced, with both values coloured inside
 * one sentence. A button logs in with that mobile and password through the shared LoginManager,
 * showing a progress dialog meanwhile. On success it stores the account, user name, session and
 * binding flag, sends a local "register" broadcast and closes. The mobile and password arrive as
 * intent extras and are held in static fields.
 */
package com.chinamobile.contacts.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.contacts.im.offline.OfflineDataUpload;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.BaseToast;
import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.LoginManager;
import com.chinamobile.contacts.im.utils.NetworkUtilities;
import com.chinamobile.contacts.im.utils.ProgressDialog;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.huawei.pisa.activity.R;

public class SettingRegisterFinished extends ICloudActivity implements View.OnClickListener, LoginManager.LoginListener {

	private Button finishedBtn;
	private Context mContext;
	private LoginManager lm;
	private ProgressDialog dialog;
	/**
	 * Static and overwritten in each onCreate from the "mobile" extra, which becomes null if the
	 * extra is absent.
	 */
	public static String mobile;//手机号码
	public static String password;//密码
	private LocalBroadcastManager register;
	private BroadcastReceiver mReceiver;
	private IcloudActionBar iActionBar;
	private TextView contentTv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_register_end);
		mContext = this;
		lm= LoginManager.getInstance(this);
		register = LocalBroadcastManager.getInstance(this);
		// Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
		mReceiver = new RefreshAppThemeBroadcast();

		finishedBtn = (Button) findViewById(R.id.setting_registe_finish_btn);
		finishedBtn.setOnClickListener(this);

		initActionBar();

		int color = Color.rgb(0x46, 0xb3, 0x9e);

		contentTv = (TextView) findViewById(R.id.content_tv);
		String idPrefix = "你的通行证号码为：";
		String userId = getIntent().getStringExtra("pass_id");
		// The mobile is placed right after this prefix, so its length is the start offset of the
		// second span.
		String mobilePrefix = idPrefix+ userId +"你今后可以使用通行证，或手机";
		mobile = getIntent().getStringExtra("mobile");
		String result = mobilePrefix+ mobile + "登录以下平台。";

		password = getIntent().getStringExtra("password");

		SpannableString spannableString = new SpannableString(result);
		if (spannableString != null) {
			// The spans colour the id and the mobile inside the sentence. idPrefix is 9 chars, so
			// an 8-char id is coloured over offsets 9 to 17. Both the "pass_id" and "mobile"
			// extras must be non-null, because their length() sets the span ends.
			spannableString.setSpan(
					new ForegroundColorSpan(color),
					idPrefix.length(),
					idPrefix.length()+userId.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(
					new ForegroundColorSpan(color),
					mobilePrefix.length(),
					mobilePrefix.length()+mobile.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentTv.setText(spannableString);
		}

		// Listens for the same action that onLoginEnd broadcasts, so a successful login here also
		// reaches this receiver.
		register.registerReceiver(mReceiver,new IntentFilter("register"));
	}


	protected void onResume() {
		super.onResume();
		lm.setLoginListener(this);

	}

	private void  initActionBar() {
		iActionBar = getIcloudActionBar();
		iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
		iActionBar.setDisplayAsUpTitle("注册");
		iActionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);
		iActionBar.setDisplayAsUpTitleBtn("", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lm.setLoginListener(null);
		register.unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		// Takes the LoginManager listener slot again before each request, so the login callbacks
		// reach this screen.
		lm.setLoginListener(this);
		switch (v.getId()) {
		
		case R.id.iab_back_area:
			finish();
			break;

		case R.id.setting_registe_finish_btn:
			// Uses the mobile and password from the extras; the login result comes back through
			// onLoginStart and onLoginEnd.
			lm.unifiedAuthenticate(LoginManager.UNIFIED_LOGIN_MODE, mobile, password);
			break;
			default:
				break;
		}
	}

	@Override
	public void onLoginStart(String message) {
		// Replaces any earlier dialog reference; the dialog cannot be cancelled by the user and is
		// dismissed only in onLoginEnd.
		dialog = new ProgressDialog(mContext,  message);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onLoginEnd(int action, Auth auth) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// A result code of 1 counts as success; any other code shows the server's error message
		// and leaves the screen open.
		if (auth.getResult_code() == 1) {
			//保存当前账号
			NetworkUtilities.saveData(mContext, auth);

			//更新用户信息
			LoginInfoSP.saveUserName(mContext, auth.getUsername());
			LoginInfoSP.saveSession(this, auth.getSession());

			//修改绑定手机标识
			if (ApplicationUtils.isCMCCPhone(auth.getUsername())) {
				// The binding flag is only ever set to true here, never cleared.
				LoginInfoSP.saveBunding(mContext, true);
			}

			BaseToast.makeText(SettingRegisterFinished.this, "登录成功!",
					2000).show();

			final String USERFLOGIN = getIntent().getStringExtra("VerifyUser");

			// Post-increment passes the old value and then bumps the static counter: with
			// loginFrequency at 2, 2 is stored and the field becomes 3.
			OfflineDataUpload.getInstance().getDataSP().setLoginFrequency(OfflineDataUpload.loginFrequency++);

			// Broadcast locally before finish(), while this activity's receiver is still
			// registered.
			register.sendBroadcast(new Intent("register"));

			finish();


		}else {
			BaseToast.makeText(SettingRegisterFinished.this, auth.getError_message(),

					2000).show();
		}

	}

	/**
	 * Receives the local "register" broadcast; its onReceive takes no action.
	 */
	private class  RefreshAppThemeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}


}
