/*
 * Runs a two-page login screen. A ViewPager holds an SMS-code login on page 0 and an
 * account-and-password login on page 1, with two tab buttons and a sliding cursor above them.
 * Typed input is checked by checkInputFormat, checkNumber and checkPassword, then passed to the
 * LoginManager, which reports back through onLoginStart and onLoginEnd. The static flags first and
 * watchNumberPage outlive each instance and record when the SMS flow has moved to its code-entry
 * layout, so a later onCreate rebuilds that layout and onTextChanged watches the code field. A
 * local "register" broadcast closes the screen, and an SMS receiver stays registered from onCreate
 * to onDestroy.
 */
package com.chinamobile.contacts.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.contacts.im.offline.OfflineDataUpload;
import com.chinamobile.contacts.im.receiver.LoginSmsReceiver;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.BaseDialog;
import com.chinamobile.contacts.im.utils.BaseToast;
import com.chinamobile.contacts.im.utils.HintsDialog;
import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.LoginManager;
import com.chinamobile.contacts.im.utils.NetworkUtilities;
import com.chinamobile.contacts.im.utils.ProgressDialog;
import com.chinamobile.contacts.im.utils.ServiceObserable;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.chinamobile.icloud.im.log.mode.LogEntity;
import com.chinamobile.icloud.im.log.util.LogDatabaseManager;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.huawei.pisa.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 登陆主界面类
 * 
 */

public class SettingNewLoginMainActivity extends ICloudActivity implements android.view.View.OnClickListener, LoginManager.LoginListener, TextWatcher {
    private Pattern NumberFormatPattern;
    private Toast mNewestToast;
    /**
     * Mode of the latest request. The newLogin, newLoginStatic and onClick paths set it before
     * validating input, and checkInputFormat and onLoginStart read it.
     */
    private int action;
    private Context mContext;
    private TextView numbertext;
    /**
     * Action code that getListener maps to opening the registration screen.
     */
    private static final int REGISTER = 6;
    public static final int REQUESTLOGIN = 99;
    /**
     * Static, so it survives a new instance. newLogin copies the phone field here; the code-entry
     * page then shows it and sends it with both resend and code login.
     */
    public static String usernumber;
    public static final String KEY_PASSWORD = "key_password";
    private ProgressDialog mDialog;

    /**
     * Chooses the layout in onCreate. True builds the phone-number page and false builds the
     * code-entry page. onLoginEnd sets it false when it switches layouts, and back navigation or a
     * successful login resets it to true.
     */
    public static boolean first = true;
    public static boolean watchNumberPage = true;
    /**
     * Set true at the start of every onLoginEnd, and false when a resend error dialog is shown or
     * the layout switches to code entry.
     */
    public static boolean state = true;
    private IcloudActionBar iActionBar;
    private LinearLayout titleLayout;
    /**
     * Login engine shared by every request here. Its listener is set again before each request so
     * results reach this instance.
     */
    private LoginManager lm;
    private EditText dInputPhoneNumEt;
    private EditText dInputPassWord;
    private Button dLoginBtn;
    private Button dGetVerCodeBtn;
	private Button dGetPassword;
    
    private EditText sPhoneNumEt;
    private EditText sPasswordEt;
    private Button sLoginBtn;
    private LinearLayout sForgotPwBtn;
    private TextView mFirstNotify;
    /**
     * Progress dialog made in onLoginStart. onLoginEnd either keeps it shown with a new message or
     * dismisses it.
     */
    private ProgressDialog dialog;
    private Button sRegisterBtn;
    private ViewPager viewPager;
    /**
     * Pager pages, with index 0 for SMS login and index 1 for password login. The adapter holds
     * this same list, so changing it changes what the pager shows.
     */
    private List<View> listViews;
    private ImageView cursorImg; 
    private Button staticLoginBtn;
    private Button dynamicLoginBtn;
    /**
     * One log record, reused and overwritten for each failed password or code login before it is
     * inserted.
     */
    private LogEntity logEntity = new LogEntity();
    private LoginSmsReceiver mLoginSmsReceiver = null;
    private LocalBroadcastManager register;
    private BroadcastReceiver mReceiver;
    /**
     * 关闭对话框并结束界面
     */
    Handler finishHandler;
    DisplayMetrics dm;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		watchNumberPage = true;
		//注册广播
        register = LocalBroadcastManager.getInstance(SettingNewLoginMainActivity.this);
        mReceiver = new RefreshAppThemeBroadcast();
        register.registerReceiver(mReceiver, new IntentFilter("register"));
        
        // The no-title window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_new_login_success);
        // initVar must run first because it sets mContext, which getInstance below and every toast
        // depend on.
        initVar();
        initView();
        initActionBar();
        lm = LoginManager.getInstance(mContext);
		// The layout is chosen from the static flag. addCodePageListeners leaves out dLoginBtn
		// because that button is only found when the phone-number page was inflated.
		if(first){
			loadfirst();
			addListener();
		}else{
			loadsecord();
			addCodePageListeners();
		}
        // Used by finishSafely. Posting a message defers the dismiss and finish to the main looper
        // instead of running them inside the caller.
        finishHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
            	if(dialog != null){
            		dialog.dismiss();
            	}
                SettingNewLoginMainActivity.this.finish();
            }
        };
        // Listens system-wide for incoming SMS while the screen lives; onDestroy unregisters it.
        if (mLoginSmsReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			mLoginSmsReceiver = new LoginSmsReceiver();
			registerReceiver(mLoginSmsReceiver, intentFilter);
		}
    }

    private void initView() {
    	//初始化静态登录、动态登录按钮和状态指示标志ImageView
    	staticLoginBtn = (Button) findViewById(R.id.btn_login_static);
    	dynamicLoginBtn = (Button) findViewById(R.id.btn_login_dynamic);
    	titleLayout = (LinearLayout) findViewById(R.id.title_layout);
    	cursorImg = (ImageView) findViewById(R.id.cursor);
    	dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);  
    	// The cursor is a quarter of the screen wide and 4 px tall. On a 1080 px screen it is 270
    	// px, which AnimHander centres under each half.
    	cursorImg.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels/4, 4));
	}

	private void initVar() {
        mContext = this;
        listViews = new ArrayList<View>();  
	}

	private void initActionBar() {
        iActionBar = getIcloudActionBar();
        iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
        iActionBar.setDisplayAsUpTitle("登录");
        // Passing this as the listener routes a tap on the back area to onClick's iab_back_area
        // case.
        iActionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);
        iActionBar.setDisplayAsUpTitleBtn("", null);
    }
	
	private void initViewDynamicLogin(View view){
        dLoginBtn  = (Button) view.findViewById(R.id.setting_new_login_success_btn_login);
        // Starts disabled with dimmed text; onTextChanged enables it once the phone field has
        // text.
        dLoginBtn.setEnabled(false);
        dLoginBtn.setTextColor(0xffd0e8e4);
        dInputPhoneNumEt = (EditText) view.findViewById(R.id.setting_input_phone_number);
		dInputPhoneNumEt.addTextChangedListener(this);
        dInputPhoneNumEt.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			
			// IME Done on the phone field requests an SMS code just like the button. Returning
			// false leaves the event unconsumed, so default handling still runs.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					lm.setLoginListener(SettingNewLoginMainActivity.this);
	                 newLogin();
				}
				return false;
			}
		});

	}
	
	private void initViewStaticLogin(View view){
		 sLoginBtn = (Button) view.findViewById(R.id.setting_new_login_mobile_btn_login);
		 // Disabled until onTextChanged sees text in both the account field and the password
		 // field.
		 sLoginBtn.setEnabled(false);
		 sLoginBtn.setTextColor(0xffd0e8e4);
	     sRegisterBtn = (Button) view.findViewById(R.id.setting_new_login_btn_register);
	     sForgotPwBtn = (LinearLayout) view.findViewById(R.id.setting_new_login_btn_forgot_pw);
	     sPhoneNumEt = (EditText) view.findViewById(R.id.setting_new_login_mobile_et_num);
	     sPhoneNumEt.addTextChangedListener(this);
	     sPasswordEt = (EditText) view.findViewById(R.id.setting_new_login_mobile_et_password);
	     sPasswordEt.addTextChangedListener(this);
	     // IME Done on the password field runs the same validated login as the login button.
	     sPasswordEt.setOnEditorActionListener( new TextView.OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE){
						 newLoginStatic();
					}
					return false;
				}
			});
	}
	
	private void initViewDynamicSMSLogin(View view){
		// On the code-entry page this button submits the typed code, and dGetPassword asks for a
		// new one. Their click listeners are set here because neither addListener nor
		// addCodePageListeners covers them.
		dGetVerCodeBtn  = (Button) view.findViewById(R.id.setting_new_login_sms_btn_login);
        dGetVerCodeBtn.setOnClickListener(this);
        dGetPassword = (Button) view.findViewById(R.id.setting_new_login_success_btn_send_pass);
        dGetPassword.setOnClickListener(this);
        dInputPassWord = (EditText) view.findViewById(R.id.setting_new_login_success_et_pass);
        dInputPassWord.addTextChangedListener(this);
        numbertext = (TextView)view.findViewById(R.id.info);
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The listener is bound again on every resume, so results come back here after another
        // screen has used the manager.
        lm = LoginManager.getInstance(mContext);
        lm.setLoginListener(this);
        // Prefills the saved account. The password page always takes it, but the SMS page takes it
        // only when it is 1 followed by ten digits, so an email account fills only the password
        // field.
        String data = LoginInfoSP.getItem(this);
        Pattern p1 = Pattern.compile("^(1)\\d{10}$");
		Matcher m1 = p1.matcher(data);
        if (!TextUtils.isEmpty(data)) {
            // Writes happen only while first is true. On the code-entry layout dInputPhoneNumEt is
            // never looked up.
            if(first){
	        	sPhoneNumEt.setText(data);
	        	sPhoneNumEt.setSelection(sPhoneNumEt.getText().toString().length());
            }
			if(m1.find() && first){
	        	dInputPhoneNumEt.setText(data);
	        	dInputPhoneNumEt.setSelection(dInputPhoneNumEt.getText().toString().length());
			}
		}else{
			// With no saved account, the SIM line number is used instead. Anything longer than 11
			// characters keeps only its last 11, so a 14-character number loses its first three.
			String i = App.getApplication().getTelephonyManager().getLine1Number();
			if(!TextUtils.isEmpty(i)){
				if(i.length() > 11){
					i = i.substring(i.length() - 11, i.length());
				}
				if(first){
					sPhoneNumEt.setText(i);
					dInputPhoneNumEt.setText(i);
					dInputPhoneNumEt.setSelection(dInputPhoneNumEt.getText().toString().length());
					sPhoneNumEt.setSelection(sPhoneNumEt.getText().toString().length());
				}
			}
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /** 重置回调监听 */
        lm.setLoginListener(null);
        // Unregistering can throw if the receiver is not registered; the exception is printed and
        // teardown goes on.
        if(register != null && mReceiver != null)
            try{
        register.unregisterReceiver(mReceiver);
        }catch(Exception e){
        	e.printStackTrace();
        }
        if (mLoginSmsReceiver != null) {
			try {
				unregisterReceiver(mLoginSmsReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
        
    }

    private void addCodePageListeners() {
        staticLoginBtn.setOnClickListener(this);
        dynamicLoginBtn.setOnClickListener(this);
        sLoginBtn.setOnClickListener(this);
        sRegisterBtn.setOnClickListener(this);
        sForgotPwBtn.setOnClickListener(this);
    }
    private void addListener() {
        staticLoginBtn.setOnClickListener(this);
        dynamicLoginBtn.setOnClickListener(this);
        sLoginBtn.setOnClickListener(this);
        sRegisterBtn.setOnClickListener(this);
        sForgotPwBtn.setOnClickListener(this);
        dLoginBtn.setOnClickListener(this);
    }
    @Override
    /** 用于TextWatcher的返回方法 */
    public void afterTextChanged(Editable s) {

    }
    
    @Override
    /** 用于TextWatcher的返回方法 */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    /** 用于TextWatcher的返回方法 */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// watchNumberPage picks which page's button follows the text: the phone-number login button on the
    	// first layout, or the code-submit button after switching. The static login button is
    	// updated in both cases.
    	if(watchNumberPage){
	        if(dInputPhoneNumEt != null && !TextUtils.isEmpty(dInputPhoneNumEt.getText()) && dLoginBtn != null){
	        	dLoginBtn.setEnabled(true);
	        	dLoginBtn.setTextColor(0xffffffff);
	        } else if(dLoginBtn != null){
	        	dLoginBtn.setEnabled(false);
	        	dLoginBtn.setTextColor(0xffd0e8e4);
	        }
    	} else {
    		if(dInputPassWord != null && !TextUtils.isEmpty(dInputPassWord.getText())){
    			dGetVerCodeBtn.setEnabled(true);
    			dGetVerCodeBtn.setTextColor(0xffffffff);
    		} else if(dGetVerCodeBtn != null){
    			dGetVerCodeBtn.setEnabled(false);
    			dGetVerCodeBtn.setTextColor(0xffd0e8e4);
    		}
    	}
        	// The password page is inflated in both layouts, so this check runs on every keystroke
        	// in any watched field and needs both of its fields to be non-empty.
        	if (!TextUtils.isEmpty(sPasswordEt.getText()) && !TextUtils.isEmpty(sPhoneNumEt.getText()) && sLoginBtn != null) {
        		sLoginBtn.setEnabled(true);
        		sLoginBtn.setTextColor(0xffffffff);
            } else if(sLoginBtn != null){
            	sLoginBtn.setEnabled(false);
            	sLoginBtn.setTextColor(0xffd0e8e4);
            }
    }
    @Override
    public void onBackPressed() {
     	super.onBackPressed();
     	// Leaving with Back resets the flow, so the next open starts on the phone-number page.
     	first = true;
    }

    public void onClick(View v) {
        // Every click re-binds the listener so the request it starts reports to this activity.
        lm.setLoginListener(this);
        switch (v.getId()) {
        case R.id.iab_back_area:
        	finish();
            // Resets the layout flag in the same way as the hardware Back key.
            first = true;
            break;

        case R.id.setting_new_login_success_btn_login:
             this.newLogin();
            break;
        case R.id.setting_new_login_success_btn_send_pass:
        	// A resend uses the number saved by newLogin, not a field on the current page.
        	String username = usernumber;
        	action = LoginManager.SMSGETTINGAGAINMODE;
			lm.unifiedAuthenticate(action, username);
            break;
        case R.id.setting_new_login_sms_btn_login:
        	action = LoginManager.UNIFIED_SMS_LOGIN_MODE;
        	String password = dInputPassWord.getText().toString();
            // With two arguments checkInputFormat also runs checkPassword, which in this mode
            // requires exactly six digits, so "12345" is rejected before any request is sent.
            String result = checkInputFormat(action,usernumber, password);
            if (result.equals("ok")) {
                lm.unifiedAuthenticate(action,usernumber, password);
            } else {
                BaseToast.makeText(mContext, result, 1000).show();
            }
            break;
        case R.id.setting_new_login_btn_register:
        	Intent intent = new Intent().setClass(mContext, SettingNewRegisterActivity.class);
            startActivity(intent);
            break;
        case R.id.setting_new_login_mobile_btn_login:
            this.newLoginStatic();
            break;
        case R.id.setting_new_login_btn_forgot_pw:
        	// Opens the password-recovery page in a browser through an implicit VIEW intent.
        	Intent i=new Intent();  
        	i.setAction("android.intent.action.VIEW");   
        	Uri content_url = Uri.parse("http://wap.login.example/xfm?optype=10&sourceid=6&backurl=&check=CHECK_PLACEHOLDER");    
        	i.setData(content_url); 
           startActivity(i);
           break;
        case R.id.btn_login_static:
        	// Records an analytics event, then moves the pager to the password page at index 1.
        	// The dynamic tab moves it to index 0.
        	MobclickAgent.onEvent(mContext, "loginRegister_login_static");
        	viewPager.setCurrentItem(1);
        	break;
        case R.id.btn_login_dynamic:
        	MobclickAgent.onEvent(mContext, "loginRegister_login_dynamic");
        	viewPager.setCurrentItem(0);
        	break;
        }
    }

    /***
     * 验证输入格式
     * 
     * @param action
     * @param userinfo
     * @return
     */
    private String checkInputFormat(int action, String... userinfo) {
        // Returns "ok" or a message to show. An empty account is rejected before any mode check,
        // and userinfo must hold at least the account. When the account passes, checkNumber also
        // saves it, so this validation writes to storage.
        String result = "";
        String number = userinfo[0];
        if (number.length() == 0) {
            result = "帐号不能为空";
        } else {
            switch (action) {
                case LoginManager.SMSGETTINGMODE:
                case LoginManager.UNIFIED_SMS_GETTING_MODE: {
                    /**
                     * 当输入有密码时
                     */
                    if (userinfo.length == 2) {
                        if (checkNumber(action,number) == "ok") {
                            String pwd = userinfo[1];
                            /**
                             * 判断密码是否为空
                             */
                            result = pwd.length() == 0 ? "密码不能为空" : checkPassword(action,pwd);
                        } else {
                            result = checkNumber(action,number);
                        }
                    } else {
                        /**
                         * 判断帐号规则是否符合要求
                         */
                        result = checkNumber(action,number);
                    }
                }
                    break;
                case LoginManager.UNIFIED_LOGIN_MODE:
                case LoginManager.UNIFIED_SMS_LOGIN_MODE: {
                    /**
                     * 当输入有密码时
                     */
                    if (userinfo.length == 2) {
                        if (checkNumber(action,number) == "ok") {
                            String pwd = userinfo[1];
                            /**
                             * 判断密码是否为空
                             */
                            result = pwd.length() == 0 ? "密码不能为空" : checkPassword(action,pwd);
                        } else {
                            result = checkNumber(action,number);
                        }
                    } else {
                        /**
                         * 判断帐号规则是否符合要求
                         */
                        result = checkNumber(action,number);
                    }
                }
                    break;
                default:
                    // Modes not listed here pass without any check.
                    result = "ok";
                    break;
            }
        }
        return result;
    }

    /***
     * 判断帐号规则是否符合要求，符合时保存帐号
     * 
     * @param number 帐号
     * @return
     */
    private String checkNumber(int action,String number){
    	// The all-digits test picks the rule. In the SMS modes an all-digit account must be 1 plus
    	// ten digits, so "12345" fails while a value with a letter passes unchecked.
    	Pattern p = Pattern.compile("^\\d+$");
		Matcher m = p.matcher(number);
    	switch (action) {
        case LoginManager.SMSGETTINGMODE:
        case LoginManager.UNIFIED_SMS_GETTING_MODE:
        case LoginManager.UNIFIED_SMS_LOGIN_MODE:
        	if (m.find()) {
        		Pattern p1 = Pattern.compile("^(1)\\d{10}$");
        		Matcher m1 = p1.matcher(number);
        		if(!m1.find()){
        			return getString(R.string.phone_number_error);
        		}
            }
        	break;
        case LoginManager.UNIFIED_LOGIN_MODE:
        	if(m.find()){
        		if (number.length() < 9) {
                    return "输入的帐号过短，请重新输入";
                } else if (number.length() > 15) {
                    return "输入的帐号过长，请重新输入";
                }
        	}else{
        		/**
                 * 当前帐号为邮箱格式时
                 */
                if (number.indexOf("@") >= 0 && number.length() <= 50) {
                    if (number.indexOf("@") > 0 && number.length() < 6) {
                        return "输入的帐号过短，请重新输入";
                    }
                } else {
                    return "帐号格式不正确，请重新输入";
                }
        	}
            break;
        default:
        	break;
		}
    	// Reached only when no rule failed. The accepted account is stored, and onResume prefills
    	// it next time.
    	LoginInfoSP.saveItem(this, number);
        return "ok";
    }

    /***
     * 判断密码规则是否正确
     * 
     * @param pwd 密码
     * @return
     */
    private String checkPassword(int action, String pwd) {
        String result = "";
        switch (action) {
            // A password must be 6 to 30 characters long, so 5 characters fail and 30 pass.
            case LoginManager.UNIFIED_LOGIN_MODE: {
                if (pwd.length() < 6) {
                    result = "输入的密码过短，请重新输入";
                } else if (pwd.length() > 30) {
                    result = "输入的密码过长，请重新输入";
                } else {
                    result = "ok";
                }
            }
                break;
            case LoginManager.UNIFIED_SMS_LOGIN_MODE:{
            	// An SMS code must be exactly six digits; "12a456" and "1234567" both fail.
            	Pattern p2 = Pattern.compile("^\\d{6}$");
                Matcher m2 = p2.matcher(pwd);
                if (!m2.find()) {
                	result = "请输入6位纯数字验证码";
                } else {
                    result = "ok";
                }
            }
            	break;
            default:
                result = "ok";
                break;
        }
        return result;
    }

    @Override
    public void onLoginStart(String min) {
    		// A new non-cancelable dialog is made for each request, showing the text LoginManager
    		// passes in, and it replaces the previous reference.
    		dialog = new ProgressDialog(mContext, min);
    		dialog.setCancelable(false);
            dialog.show(); 
        if(action != LoginManager.UNIFIED_SMS_GETTING_MODE && action == LoginManager.SMSGETTINGMODE){
        }
    }

    @Override
    public void onLoginEnd(int action, Auth auth) {
    	state = true;
    	// For an SMS-code request that succeeded without returning the code, a 60-second countdown
    	// starts and the dialog stays up with a new message. The return skips the dismissal and
    	// result handling below.
    	if(action == LoginManager.SMSGETTINGAGAINMODE || action == LoginManager.UNIFIED_SMS_GETTING_MODE || action == LoginManager.SMSGETTINGMODE){
			if(auth.getResult_code() ==1 && TextUtils.isEmpty(auth.getPassword())){
				new RockHandler().sendEmptyMessage(0);
				if(action == LoginManager.SMSGETTINGAGAINMODE){
					dialog.setMessage("正在获取短信，请稍候");
				}else{
					dialog.setMessage("正在登录，请稍候");
				}
				dialog.setCancelable(false);
				dialog.show();
			 	return;}
        }
        // Every other result closes the dialog and posts messages 1 and 2, each to a new
        // RockHandler with its own counter.
        if(dialog != null){
            dialog.dismiss();
            new RockHandler().sendEmptyMessage(1);
            new RockHandler().sendEmptyMessage(2);
        }
        if(action == LoginManager.UNIFIED_SMS_LOGIN_MODE || action == LoginManager.UNIFIED_LOGIN_MODE){
        	// A successful login stores the auth data, username and session, and sets the binding
        	// flag when ApplicationUtils.isCMCCPhone accepts the username. It then resets first,
        	// notifies observers and closes the screen.
        	if (auth.getResult_code() == 1) {
        		
                NetworkUtilities.saveData(mContext, auth);
                LoginInfoSP.saveUserName(mContext, auth.getUsername());
                LoginInfoSP.saveSession(this, auth.getSession());
                if(ApplicationUtils.isCMCCPhone(auth.getUsername())){
                	LoginInfoSP.saveBunding(mContext, true);
                }
                first = true;
                BaseToast.makeText(this, "登录成功!", 2000).show();
                ServiceObserable.getInstance().notifyObservers(8226);
                getIntent().getStringExtra("VerifyUser");
                // The post-increment stores the old count and then bumps the static field: if
                // loginFrequency is 3, the stored value is 3 and the field becomes 4.
                OfflineDataUpload.getInstance().getDataSP().setLoginFrequency(OfflineDataUpload.loginFrequency++);
                finish();
            } else if (auth.getResult_code() == 0) {
            	// A failed login is written to the log database with its error code, and the
            	// password field is cleared.
            	logEntity.setOperate_type(String.valueOf(2));
            	logEntity.setErro_code(String.valueOf(auth.getError_code()));
            	LogDatabaseManager.getInstance().insert(logEntity);
                sPasswordEt.setText("");
                // These two error codes open a dialog whose positive button opens registration.
                // Any other error shows a toast and calls ApplicationUtils.doRegister.
                if(auth.getError_code() == -32224 || auth.getError_code() == -32229){
                	sPasswordEt.setText("");
                	HintsDialog dlg = new HintsDialog(this, "温馨提示", auth.getError_message());
                	dlg.setpositive("注册");
                	dlg.setButton(new BaseDialog.ButtonListener() {
        				
        				@Override
        				public void OnPositiveButtonClickListener(String data) {
        					SettingNewLoginMainActivity.this.mContext.startActivity(new Intent(SettingNewLoginMainActivity.this.mContext, SettingNewRegisterActivity.class));
        				}
        			});
                	dlg.show();
                }else{
                	BaseToast.makeText(this, auth.getError_message(), 2000).show();
                	ApplicationUtils.doRegister(this);
                }
            }
        }else if(action == LoginManager.SMSGETTINGAGAINMODE){
            // A resend that returns the code fills the code field and logs in with it straight
            // away, provided usernumber is set.
            if (auth.getResult_code() == 1 && auth.getPassword() != null) {
            	dInputPassWord.setText(auth.getPassword());
            	if(usernumber != null){
            		lm.unifiedAuthenticate(LoginManager.UNIFIED_SMS_LOGIN_MODE, usernumber, auth.getPassword());
            	}
            } else if(auth.getError_code() == LoginManager.TIMEOUTERRORCODE){
           	 	BaseToast.makeText(mContext, auth.getError_message(), 2000).show();
            }else{
            	state = false;
            	HintsDialog dlg = new HintsDialog(this, "温馨提示",
                        auth.getError_message());
                dlg.setButton(new BaseDialog.ButtonListener() {
					
					@Override
					public void OnPositiveButtonClickListener(String data) {
					}
				} );
                dlg.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
                dlg.show();
            }
        }else if(action == LoginManager.SMSGETTINGMODE){

            // When the first SMS request already returns the code, login runs with the phone
            // field's text and the code page is skipped.
            if (auth.getResult_code() == 1 && auth.getPassword() != null) {
            	lm.unifiedAuthenticate(LoginManager.UNIFIED_SMS_LOGIN_MODE, dInputPhoneNumEt.getText().toString(), auth.getPassword());
            } else if(auth.getError_code() == LoginManager.TIMEOUTERRORCODE){
           	 BaseToast.makeText(mContext, auth.getError_message(), 2000).show();
            }else if(auth.getError_message() == "请求超时：请检查网络配置"){
            	BaseToast.makeText(mContext, auth.getError_message(), 2000).show();
            }else{
            	// Action 2 failed without error code 8 or the timeout message, so switch to the
            	// code-entry layout. watchNumberPage = false makes onTextChanged watch the code field, and
            	// first = false makes a later onCreate build this layout too.
            	state = false;
            	watchNumberPage = false;
            	// Index 1 is removed before index 0 so the second index still exists; the list is
            	// then empty for loadsecord to fill at positions 0 and 1.
            	listViews.remove(1);
    			listViews.remove(0);
    			loadsecord();
    			// Re-binds the tabs and password-page buttons on the new views; dLoginBtn still
    			// refers to the button from the replaced page.
    			addListener();
    			first = false;
            }
				
    	}
    }
    
    /**
     * Builds a dialog button listener that opens registration only for REGISTER and does nothing
     * for any other action.
     */
    private BaseDialog.ButtonListener getListener(final int action)
    {
        BaseDialog.ButtonListener listener = new BaseDialog.ButtonListener()
        {
            public void OnPositiveButtonClickListener(String data)
            {
                switch (action)
                {
                    case REGISTER:
                      mContext.startActivity(new Intent(mContext, SettingNewRegisterActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };
        return listener;
    }

	/***
	 * 广播接受者 收到广播后关闭界面
	 */
	private class RefreshAppThemeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "register" intent sent through LocalBroadcastManager closes this screen.
			SettingNewLoginMainActivity.this.finish();
		}
	}
	
	  /**
     * 加载第一次inflate的vIEW
     */
    private void loadfirst(){
    	// Both pages are inflated with the application context and inserted at fixed indices into
    	// the empty list. The adapter wraps that same list, and the page views are looked up after
    	// the pager is set.
    	View viewStaticLogin = View.inflate(getApplicationContext(), R.layout.setting_new_login_static,null);
		View viewDynamicLogin = View.inflate(getApplicationContext(), R.layout.setting_new_login_dynamic, null);
		listViews.add(0,viewDynamicLogin);
		listViews.add(1,viewStaticLogin);
    	viewPager =(ViewPager) this.findViewById(R.id.login_pager);
    	viewPager.setAdapter(new SyncPagerAdapter(listViews));
    	viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    	viewPager.setCurrentItem(0);
    	initViewStaticLogin(viewStaticLogin);
		initViewDynamicLogin(viewDynamicLogin);
    }
    
    /**
     * 加载第二次inflate的VIEW
     */
    private void loadsecord(){
    	View viewStaticLogin = View.inflate(getApplicationContext(), R.layout.setting_new_login_static,null);
		// The same as loadfirst except that page 0 is the code-entry layout. Its submit button
		// starts disabled and the stored number is shown on the page.
		View viewDynamicLoginfinish = View.inflate(getApplicationContext(), R.layout.setting_new_login_dynamic_finish, null);
		listViews.add(0,viewDynamicLoginfinish);
		listViews.add(1,viewStaticLogin );
    	viewPager =(ViewPager) this.findViewById(R.id.login_pager);
    	viewPager.setAdapter(new SyncPagerAdapter(listViews));
    	viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    	viewPager.setCurrentItem(0);
    	initViewStaticLogin(viewStaticLogin);
		initViewDynamicSMSLogin(viewDynamicLoginfinish);
    	dGetVerCodeBtn.setEnabled(false);
    	dGetVerCodeBtn.setTextColor(0xffd0e8e4);
    	numbertext.setText(usernumber);
    }
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
        private AnimHander ah = new AnimHander();
		@Override
		public void onPageScrollStateChanged(int scrollState) {
		}

		@Override
		public void onPageScrolled(int index, float percent,
				int offsetPixels) {
			// Each scroll step posts the page index and scroll fraction to AnimHander, which moves
			// the cursor on the main looper.
			Message m = new Message();
			m.what = index;
	        Bundle b = new Bundle();   
	        b.putFloat("percent", percent);
	        m.setData(b);
	        ah.sendMessage(m);
		}

		@Override
		public void onPageSelected(int position) {
			
		}
		class AnimHander extends Handler{
			
			@Override
			public void handleMessage(Message msg) {
				float percent = msg.getData().getFloat("percent");
				 // The cursor moves two cursor widths per page and is offset by half a width. With
				 // a 270 px cursor, page 0 at rest gives 135 and page 1 at rest gives 540 + 135 =
				 // 675, so it stays centred under each tab.
				 int offsetX = (int) ((cursorImg.getWidth()*2 * (msg.what + percent)) + cursorImg.getWidth()/2);
		            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursorImg.getLayoutParams();
		            lp.leftMargin = offsetX;
		            cursorImg.setLayoutParams(lp);
			}
		}
	}
	class RockHandler extends Handler {
		/**
		 * Countdown seconds, kept per instance, so every new RockHandler starts again at 60.
		 */
		private int step = 60;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StringBuilder sb = new StringBuilder();
			switch (msg.what) {
			case 0:
				// Message 0 builds the "get again (n)" label, posts itself again one second later
				// and lowers step, so it stops after 60 runs.
				if (step > 0) {
					sb.append(
							mContext.getString(R.string.setting_get_password_again))
							.append("(").append(step).append(")");
					this.sendEmptyMessageDelayed(0, 1000);
					step--;
				}
				break;
			case 1:
				sb.append(mContext.getString(R.string.setting_get_password_again));
				break;

			}
		}
	}
	
	private class SyncPagerAdapter extends PagerAdapter {
		
		private List<View> mListView;

		private SyncPagerAdapter(List<View> listViews) {  
			// Keeps the caller's list itself, so later changes to listViews show up in the count
			// and in the pages.
			mListView = listViews;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(mListView.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListView.size();
		}

		/**
		 * Adds the stored view at child index 0 and returns the view itself as the page key;
		 * isViewFromObject then compares by identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewGroup) container).addView(mListView.get(position), 0);
			return mListView.get(position);
		}

		public Parcelable saveState() {
			// Returns null, so the pager has no saved adapter state to restore.
			return null;
		}

		public void startUpdate(View container) {

		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

 	private void finishSafely(){
      // finishHandler is created in onCreate, so this works only after onCreate has run.
      finishHandler.sendEmptyMessage(0);
    }
 	
 	public static Intent creaIntent(Context ctx){
 		return new Intent(ctx, SettingNewLoginMainActivity.class);
 	}
 	/**
 	 * What 1 shows the install tips dialog, and what 2 shows a network-problem toast.
 	 */
 	private Handler upgradeHandler = new Handler(){
 		public void handleMessage(android.os.Message msg) {
 			super.handleMessage(msg);
 			switch (msg.what) {
 			
		case 1:
			createInstallTipsDislog();
			break;

 			case 2:
 				BaseToast.makeText(mContext, "网络好像有点问题哦！", 1000).show();
 				break;
 			case 3:
 				mNewestToast.show();
 			case 4:
 				BaseToast.makeText(mContext, R.string.upgrade_no_update,
 						Toast.LENGTH_LONG).show();
 			default:
 				break;
 			}
 		};
 	
 	};
 	
 	/***
	 * 安装升级提示对话框
	 */
	private void createInstallTipsDislog() {

		// Built on the activity context. Each of the three buttons only closes the dialog, because
		// AlertDialog buttons dismiss it by default.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.upgrade_title1); // 标题
		builder.setMessage(R.string.upgrade_text1);
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// add neutral button
		builder.setNeutralButton(getString(R.string.upgrade_btn_text2),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

		// add negative button
		builder.setNegativeButton(getString(R.string.cancel), null);

		Dialog installTipsDislog = builder.create();
		installTipsDislog.show();

	}
    private void newLogin()
    {
    	action = LoginManager.SMSGETTINGMODE;
        String username = dInputPhoneNumEt.getText().toString();
        // The number is saved to the static field before validation, so the code page shows
        // whatever was typed last.
        usernumber = dInputPhoneNumEt.getText().toString();
        action = LoginManager.SMSGETTINGMODE;
        // With only the account passed, just checkNumber runs. A valid number sends the SMS-code
        // request, and an invalid one shows the message as a plain Toast.
        String result = checkInputFormat(action,username);
        if (result.equals("ok")) {
            MobclickAgent.onEvent(mContext, "loginRegister_dynamic_login");
            lm.unifiedAuthenticate(action, username);
        } else {
            Toast.makeText(mContext, result,1000).show();
        }
    }

    private void newLoginStatic()
    {
        action = LoginManager.UNIFIED_LOGIN_MODE;
        String username = sPhoneNumEt.getText().toString();
        String password = sPasswordEt.getText().toString();
        // Both fields are checked under the login-mode rules (account of 9 to 15 digits or email,
        // password of 6 to 30 characters) before the login request is sent.
        String result = checkInputFormat(action, username, password);
        if (result.equals("ok")) {
        	 MobclickAgent.onEvent(mContext, "loginRegister_passport_login");
            lm.unifiedAuthenticate(action, username, password);
            
        } else {
            BaseToast.makeText(mContext, result, 1000).show();
        }
    }

}
