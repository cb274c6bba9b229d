/*
 * Runs the account login, registration and SMS-code flows. Each authenticate entry point records
 * the requested mode and builds either a GET URL or a JSON request body. It then starts one of
 * three AsyncTasks, which call the server off the main thread and on the main thread turn the
 * response into an Auth reported to the single LoginListener. SMS-fetch modes also register this
 * object with the ObtainInfo singleton and start its delayed timer, so a later code arrives
 * through update and a timeout through onTimeout. The action, username and password fields are
 * shared by the entry points, tasks and callbacks, so they always reflect the most recent request.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.SettingNewLoginMainActivity;
import com.chinamobile.icloud.im.log.mode.LogEntity;
import com.chinamobile.icloud.im.log.util.LogDatabaseManager;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.icloud.im.sync.platform.VCardParser;
import com.chinamobile.icloud.im.sync.util.HttpUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements ObtainInfo.Observer{
	/**短信获取再次确认模式*/
	public  static final int SMSGETTINGAGAINMODE = 1;
	/**短信获取模式*/
	public static final int SMSGETTINGMODE = 2;
	/**微博登录模式*/
	public static final int WEIBOLOGINMODE = 3;
	/**短信登录模式*/
	public static final int SMSLOGINMODE = 4;
	/**更新apk*/
	public static final int UPDATEAPK =5;
	public static final int SKIP = 6;
	
	/**短信登录模式多媒体网盘*/
	public static final int UNIFIED_SMS_LOGIN_MODE = 11;
	/**短信获取模式多媒体网盘*/
	public static final int UNIFIED_SMS_GETTING_MODE = 10;
	
	public static final int MODE_UNIFIED_ISBUNDNG = 14;
	
	
	public static final int UNIFIED_LOGIN_MODE = 9;
	
	
	public static final int UNIFIED_REGIST_MODE = 12;
	
	
	public static final int UNIFIED_ARTIFACT_MODE = 13;
	
	public static final int LOGINSUCCES = 7;
	/**
	 * Error code put into Auth by LoginTask and LoginTaskForMultiDevices when a login-mode request
	 * gets no parsable response.
	 */
	public static final int TIMEOUTERRORCODE = 8;
	
	public static final String ACTION_GET_PASSWORW = "HBGJ_GET_PASSWORD";
	
	/**
	 * Created lazily by getInstance and never reset, so every caller shares one instance and one
	 * listener.
	 */
	private static LoginManager manager;
	private Context mContext;
	private LoginListener listener;
	private String username;
	private String password;
	/**
	 * Mode of the latest authenticate call; tasks and ObtainInfo callbacks read it when they run,
	 * so a newer call changes what a still-running earlier task reports.
	 */
	private int action;
	/**
	 * Target of getMap4Json; it is only created by authenticate in the two login modes and by
	 * authenticateForMultiDevices in WEIBOLOGINMODE, so one of those must run first.
	 */
	private HashMap<String,String> jsonMap;
	private static String ICLOUD_CONN_SERVER_ID = "9999";
	/**
	 * A single entry reused by all tasks: each null response sets operate type 2 and error -99 on
	 * it and inserts it into the log database.
	 */
	private LogEntity logEntity = new LogEntity();
	private LoginManager(Context context){
		// The context argument is not stored; mContext always comes from App.getAppContext().
		mContext = App.getAppContext();
	}
	public static LoginManager getInstance(Context context){
		if(manager == null){
			manager = new LoginManager(context);
		}
		return manager;
	}
	/**
	 * Only one listener is kept; a new call replaces the old one, and every callback checks it for
	 * null.
	 */
	public void setLoginListener(LoginListener listener){
		this.listener = listener;
	}
	/**
	 * 认证方法
	 * @param type 认证类型
	 * @param userinfo username(手机号或用户id),password(密码)
	 */
	public void authenticate(int type, String...userinfo){
		this.action = type;
		String url = null;
		// userinfo[0] is always required; the login modes also read userinfo[1].
		username = userinfo[0];
		if(type ==WEIBOLOGINMODE||type == SMSLOGINMODE ){
			jsonMap = new HashMap<String, String>();
			password = userinfo[1];
			if(!TextUtils.isEmpty(password)){
				// The password bytes become a hex string, and that string is Base64-encoded
				// without line breaks before it goes into the URL.
				String pws = Base64.encodeToString((HexDump.toHexString(password.getBytes())).getBytes(), android.util.Base64.NO_WRAP);
				// The first URL argument is "2" for WEIBOLOGINMODE and "1" for SMSLOGINMODE; an
				// empty password leaves url null.
				url = String.format(GlobalAPIURLs.LOGIN_URL, String.valueOf(type ==WEIBOLOGINMODE?2:1),
						ApplicationUtils.getChannel(mContext),username,pws,ContactManager.getInstance().getVersion());
			}
		}else if(type == SMSGETTINGMODE||type ==SMSGETTINGAGAINMODE){
			// Cleared so the Auth built for a code request carries a null password, not one from
			// an earlier login.
			password = null;
			url = String.format(GlobalAPIURLs.SMS_GET_URL, ApplicationUtils.getChannel(mContext),
					ContactManager.getInstance().getVersion(),username);
		}
		// Types not handled above leave url null, and the task is still started with it.
		new LoginTask(url).execute();
		
	}
	/**
	 * Every recognised type posts a JSON body to BASE_MCLOUD_URL; an unrecognised type sends an
	 * empty url with a null body.
	 */
	public void authenticateForMultiDevices(int type, String... userinfo){
		this.action = type;
		String url = "";
		JSONObject jsonObj = null;
		username = userinfo[0];
		if(type == WEIBOLOGINMODE){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			jsonMap = new HashMap<String, String>();
			password = userinfo[1];
			if(!TextUtils.isEmpty(password)&&type == WEIBOLOGINMODE){
				String pws = Base64.encodeToString((HexDump.toHexString(password.getBytes())).getBytes(), android.util.Base64.NO_WRAP);
				jsonObj = createLoginJSonObj(type,username,pws);
			}
		}else if(type == SMSGETTINGMODE|| type ==SMSGETTINGAGAINMODE){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			jsonObj = createLoginJSonObj(type,username,null);
		}else if(type ==SMSLOGINMODE ){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			password = userinfo[1];
			// The SMS code goes into the body as given, without encoding.
			jsonObj = createLoginJSonObj(type,username,password);
		}
		NetworkUtilities.pLog(", url=="+url);
		new LoginTaskForMultiDevices(url, jsonObj).execute();
		
		
	}
	
	public void unifiedAuthenticate(int type,String... userinfo){
		this.action = type;
		String url = "";
		JSONObject jsonObj = null;
		username = userinfo[0];
		if(type == UNIFIED_LOGIN_MODE){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			password = userinfo[1];
			String pws = null;
			if(!TextUtils.isEmpty(password)){
			   HttpUtils.MD5(password);
			   // The password sent is the SHA-1 digest from HttpUtils.Sha1 of a fixed prefix
			   // joined to the password; with an empty password no body is built.
			   pws = HttpUtils.Sha1("fetion.com.cn:"+password);
			    jsonObj = createLoginJSonObj(type,username,pws);

			}
		}else if(type == UNIFIED_SMS_GETTING_MODE){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			jsonObj = createLoginJSonObj(type,username,null);
		}else if(type == SMSGETTINGMODE|| type ==SMSGETTINGAGAINMODE){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			jsonObj = createLoginJSonObj(type,username,null);
		}else if(type ==UNIFIED_SMS_LOGIN_MODE ){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			password = userinfo[1];
			jsonObj = createLoginJSonObj(type,username,password);
		} else if(type == UNIFIED_REGIST_MODE){
			
			password = userinfo[1];
			String code = userinfo[2];
			String pws = null;
			if(!TextUtils.isEmpty(password)){
				   url = GlobalAPIURLs.BASE_MCLOUD_URL;
				   // Registration sends the password DES-encrypted and hex-encoded, plus the
				   // verification code from userinfo[2]; url is only set when the password is
				   // non-empty.
				   byte[] encode = DES.desENC(password.getBytes());
				   pws = new String(DES.byte2hex(encode));
				    jsonObj = createRegistJSonObj(type,username,pws,code);
			}
		} else if(type == UNIFIED_ARTIFACT_MODE){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			String sid = userinfo[0];
			// The artifact request carries no phone number and a fixed ticket string in the
			// password slot.
			jsonObj = createLoginJSonObj(UNIFIED_ARTIFACT_MODE ,null,"ST_PLACEHOLDER_TICKET");
			
		}
		else if(type == MODE_UNIFIED_ISBUNDNG){
			url = GlobalAPIURLs.BASE_MCLOUD_URL;
			// The bind check reuses the registration builder, which leaves out the code field for
			// this type.
			jsonObj = createRegistJSonObj(type,username,null,"");
		}
		NetworkUtilities.pLog(", url=="+url);
		new UnifiedLoginTask(url, jsonObj).execute();
		
		
	}
	/**
	 * Builds the login body and adds a "code" entry to its "params" object; the third argument
	 * fills the password slot of that body.
	 */
	private JSONObject createRegistJSonObj(int type, String userPhone,String userName,
			String code) {
		JSONObject jobj = createLoginJSonObj(type,userPhone,userName);
		JSONObject pobj;
		try {
			pobj = jobj.optJSONObject("params");
			if(type !=MODE_UNIFIED_ISBUNDNG) {
				pobj.put("code", code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}
	/**
	 * 创建登录请求
	 * @param type 认证类型
	 * @param msisdn 手机号
	 * @param password 密码/验证码
	 * @return JSONObject
	 */
	private JSONObject createLoginJSonObj( int type,String msisdn, String password) {
		NetworkUtilities.pLog("createJSonOB");
		// Types outside the switch keep mode 0. For example, SMSGETTINGAGAINMODE (1) and
		// SMSGETTINGMODE (2) both map to mode 9, and UNIFIED_ARTIFACT_MODE (13) and
		// MODE_UNIFIED_ISBUNDNG (14) share mode 22.
		int mode = 0;
		// 认证类型对应的服务端登录模式
		switch(type){
			
			case SMSGETTINGMODE:
			case SMSGETTINGAGAINMODE:
				mode = 9;
				break;
			case WEIBOLOGINMODE:
				mode =6;
				break;
			case UNIFIED_SMS_LOGIN_MODE:
				mode = 17;
				break;
			case UNIFIED_LOGIN_MODE:
				mode = 15;
				break;
			case UNIFIED_REGIST_MODE:
				mode = 18;
				break;	
			case MODE_UNIFIED_ISBUNDNG:
			case UNIFIED_ARTIFACT_MODE:
				mode =  22;
				break;
			case SMSLOGINMODE:
				mode = 5;
				break;
			case UNIFIED_SMS_GETTING_MODE:
				mode =16;
				break;
		}
		// Every request also carries the device UUID, channel and version name read from the
		// application context.
		return JSONObjectFactory.getInstance().createLoginJSONObjectEx(mode,msisdn,password,
				ApplicationUtils.getUUID(mContext),ApplicationUtils.getChannel(mContext),
				ApplicationUtils.getVersionName(mContext));
		
	}
	/**
	 * Copies the parsed server fields into auth; when the parser returns null, auth is left
	 * unchanged. The session is copied only when isLogin is true.
	 */
	private void initAuth(Auth auth, String result, boolean isLogin) {
		HashMap<String,String> jsonMap = VCardParser.getLoginMap(result);
		if(jsonMap != null){
			Object objCode = jsonMap.get("code"); 
			int result_code;
			// Success depends on the absence of a "code" key, not its value: a response carrying
			// any code, even "0", gives result_code 0.
			if(objCode == null){//成功
				result_code = 1;
			}else{//失败
				result_code = 0;
			}
			auth.setResult_code(result_code);
			if(result_code ==0){
				try{
					// A non-numeric code leaves error_code unset because the exception is
					// swallowed.
					auth.setError_code(Integer.parseInt(objCode == null?"0":objCode.toString()));				
				}catch (Exception e) {
				}
			}
			Object obj = jsonMap.get("upgrade_status");
			// A missing upgrade_status becomes 0; a non-numeric one throws NumberFormatException
			// out of initAuth.
			auth.setUpgrade_status(Integer.parseInt(obj== null?"0":obj.toString()));
			auth.setError_message(jsonMap.get("message"));
			auth.setSession_key(jsonMap.get("artifact"));
			auth.setUpgrade_title(jsonMap.get("title"));
			auth.setUpgrade_content(jsonMap.get("content"));
			auth.setUpgrade_url(jsonMap.get("upgrade_url"));
			if(isLogin){
				auth.setSession(jsonMap.get("session"));
			}
			// Auto sync is on only for the exact string "1".
			auth.setAutoSync("1".equals(jsonMap.get("auto_sync_status"))?true:false);
			auth.setUser_id_139(jsonMap.get("user_id"));
			auth.setCcid(jsonMap.get("pass_id"));
			auth.setmContact_session(jsonMap.get("mcontact_session"));
			// passwordState is set only when the key is present, and its value must parse as an
			// integer.
			if(jsonMap.get("password") != null){
				auth.setPasswordState(Integer.parseInt(jsonMap.get("password").toString()));
			}
			auth.setUsername(jsonMap.get("mobile"));
			auth.setContactUserId(jsonMap.get("contact_user_id"));
			// Clears the parser's map held in the local variable, which shadows the jsonMap field;
			// the field is untouched.
			jsonMap.clear();
		}
	}
	/**
	 * 每次随机生成一次ConnID
	 * @return
	 */
	public static final String getConnServerID() {
		// Each call generates a fresh value and overwrites the static, so the stored value is
		// always the last one returned.
		ICLOUD_CONN_SERVER_ID = ApplicationUtils.generateString(2);
		return ICLOUD_CONN_SERVER_ID;
	}
	
	/**
	 * Flattens jsonObject depth-first into the jsonMap field: nested objects are walked
	 * recursively, and any other value, arrays and JSONObject.NULL included, is stored as its
	 * toString. A key repeated at different levels keeps whichever value is visited last.
	 */
	public void getMap4Json(JSONObject jsonObject) {
		try {
			Iterator ite = jsonObject.keys();
			while(ite.hasNext()) {
				String key = (String) ite.next();
				Object obj = jsonObject.get(key);
				if(obj != null) {
					JSONObject jsonObj = obj instanceof JSONObject ? (JSONObject) obj : null;
					if(jsonObj != null) {
						getMap4Json(jsonObj);
					} else {
						jsonMap.put(key, obj.toString());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public boolean getJsonObject() {
		return false;
	}
	@Override
	public void update(ObtainInfo o, Object arg) {
		ObtainInfo.getInstance().deleteObservers();
		String str = arg.toString();
		Auth auth = new Auth();
		auth.setResult_code(1);
		auth.setPassword(str);
		if(listener != null){
			listener.onLoginEnd(action, auth);
		}

	}
	
	@Override
	public void onTimeout() {
		// Reports failure only while SettingNewLoginMainActivity.state is true; otherwise the
		// timeout is ignored and the observers stay registered. The message asks for the
		// verification code in UNIFIED_SMS_GETTING_MODE and for the dynamic password otherwise.
		if(SettingNewLoginMainActivity.state)
		{
			ObtainInfo.getInstance().deleteObservers();
			Auth auth = new Auth();
			auth.setResult_code(0);
			if(action == UNIFIED_SMS_GETTING_MODE){
				auth.setError_message("请查收短信,手动输入验证码");
			}else{
				auth.setError_message("请查收短信,手动输入动态密码");
			}
			if(listener != null){
				listener.onLoginEnd(action, auth);
			}
		}
	}
	
	/**
	 * onLoginStart receives the progress text, which is null for any mode the running task's
	 * switch does not list.
	 */
	public interface LoginListener{
		/**
		 * 登录开始
		 */
		public void onLoginStart(String msg);
		/**
		 * 登录结束
		 * @param auth
		 */
		public void onLoginEnd(int action,Auth auth);
	}
	

	
	/**
	 * Used by authenticate: performs a GET on url and reports the parsed Auth on the main thread.
	 */
	class LoginTask extends AsyncTask<Void, Void, String>{
		private String url;
		LoginTask(String url){
			this.url = url;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msg = null;
			// SMSGETTINGAGAINMODE is not listed, so here it starts no ObtainInfo timer and gets a
			// null message.
			switch(action){
			case SMSLOGINMODE:
			case WEIBOLOGINMODE:
				msg = "正在登录，请稍候";
				break;
			case SMSGETTINGMODE:
				msg = "正在登录，请稍候";
				ObtainInfo.getInstance().addObserver(LoginManager.this);
				ObtainInfo.getInstance().postDelayed();
				break;
			
			}
			if(listener != null){
				listener.onLoginStart(msg);
			}	
		}
		@Override
		protected String doInBackground(Void... params) {
			return NetworkUtilities.doGet(mContext, url);
			
		}
		@Override
		protected void onPostExecute(String result) {
			// A null result, meaning no response, is logged before any mode handling.
			if(result==null){
				logEntity.setOperate_type(String.valueOf(2));
				logEntity.setErro_code(String.valueOf(-99));
				LogDatabaseManager.getInstance().insert(logEntity);
			}	
			if(action == SMSLOGINMODE||action == WEIBOLOGINMODE ||
					action ==SMSGETTINGAGAINMODE ||action == SMSGETTINGMODE){
				Auth auth = new Auth();
				if(result != null && VCardParser.getJsonObj(result) != null){
					// Parsing here goes through ContactManager.initAuth rather than this class's
					// initAuth.
					ContactManager.getInstance().initAuth(auth, result, true);
					auth.setUsername(username);
					auth.setPassword(password);
					
					// Login modes always report. SMS-fetch modes report in both cases but drop the
					// ObtainInfo observers only on failure, so after a successful fetch update or
					// onTimeout can still deliver.
					if(action == WEIBOLOGINMODE || action ==SMSLOGINMODE ||(auth.getResult_code() ==0))
						{
						if(listener != null ){
							listener.onLoginEnd(action, auth);
						}
						if(action == SMSGETTINGAGAINMODE||action == SMSGETTINGMODE){
							ObtainInfo.getInstance().deleteObservers();
						}
						super.onPostExecute(result);
					}else if(auth.getResult_code() ==1){
						if(listener != null ){
							listener.onLoginEnd(action, auth);
						}	
					}
				}else if(action != SMSGETTINGAGAINMODE && action != SMSGETTINGMODE){
		            auth.setResult_code(0);
					auth.setError_code(TIMEOUTERRORCODE);
					switch(action){
					case SMSGETTINGAGAINMODE:
					case SMSGETTINGMODE:
						auth.setError_message("网络不稳定，请稍候重试");
						break;
					case WEIBOLOGINMODE:
						auth.setError_message("登录失败：请检查网络配置");
						break;
					case SMSLOGINMODE:
						auth.setError_message("登录失败：请检查网络配置");
						break;
					}
					if(listener != null ){
						listener.onLoginEnd(action, auth);
					}
				}
					
					
			}
	
			
			
		}
		
	}
	/**
	 * Used by authenticateForMultiDevices: posts jsonObj to url through connServerForResult and
	 * decides which outcome reaches the listener.
	 */
	class LoginTaskForMultiDevices extends AsyncTask<Void, Void, String>{
		private String url;
		private JSONObject jsonObj;
		LoginTaskForMultiDevices(String url,JSONObject jsonObj){
			this.url = url;
			this.jsonObj = jsonObj;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msg = null;
			switch(action){
			case SMSLOGINMODE:
			case WEIBOLOGINMODE:
				msg = "正在登录，请稍候";
				break;
			// Both SMS-fetch modes start the ObtainInfo timer here; only the message differs.
			case SMSGETTINGAGAINMODE:
				msg = "正在获取验证码，请稍候";
				ObtainInfo.getInstance().addObserver(LoginManager.this);
				ObtainInfo.getInstance().postDelayed();
				break;
			case SMSGETTINGMODE:
				msg = "正在登录，请稍候";
				ObtainInfo.getInstance().addObserver(LoginManager.this);
				ObtainInfo.getInstance().postDelayed();
				break;
			
			}
			if(listener != null){
				listener.onLoginStart(msg);
			}	
		}
		@Override
		protected String doInBackground(Void... params) {
			return NetworkUtilities.connServerForResult(mContext, url,jsonObj);		
			
		}
		@Override
		protected void onPostExecute(String result) {
			
			if(result==null){
				logEntity.setOperate_type(String.valueOf(2));
				logEntity.setErro_code(String.valueOf(-99));
				LogDatabaseManager.getInstance().insert(logEntity);
			}	
			if(action == WEIBOLOGINMODE||action == SMSLOGINMODE||action == UNIFIED_LOGIN_MODE 
					||action ==SMSGETTINGMODE ||action == SMSGETTINGAGAINMODE){
				Auth auth = new Auth();
				if(result != null && VCardParser.getJsonObj(result) != null){
					if(result == "network io exception" || result == "client procotol exception"){
						logEntity.setOperate_type(String.valueOf(2));
						logEntity.setErro_code(String.valueOf(-99));
						LogDatabaseManager.getInstance().insert(logEntity);
						auth.setError_message("登录失败：请检查网络配置");
						if(listener != null){
							listener.onLoginEnd(action, auth);
						}
					}
					// Unlike LoginTask, parsing uses this class's initAuth.
					initAuth(auth, result, true);
					auth.setUsername(username);
					auth.setPassword(password);
					if(action == WEIBOLOGINMODE||action == SMSLOGINMODE||action == UNIFIED_LOGIN_MODE||(auth.getResult_code() ==0) )
						{
						LogUtils.w("long", "action=" + action + ", auth.getResult_code()" + auth.getResult_code());
						// SMS-fetch modes never report from this branch. A failed fetch drops the
						// observers and is reported by the final check; a successful one is left
						// to the ObtainInfo callbacks.
						if(action != SMSGETTINGAGAINMODE &&action != SMSGETTINGMODE && listener != null){						
							listener.onLoginEnd(action, auth);
						}
						if(action == SMSGETTINGAGAINMODE||action == SMSGETTINGMODE){
							ObtainInfo.getInstance().deleteObservers();
						}
						super.onPostExecute(result);
					}else if(auth.getResult_code() ==1){
						if(listener != null ){
							listener.onLoginEnd(action, auth);
						}	
					}
				}else if(action != SMSGETTINGAGAINMODE && action != SMSGETTINGMODE){
					// A login mode without a parsable response gets TIMEOUTERRORCODE here and is
					// reported by the final check.
					auth.setResult_code(0);
					auth.setError_code(TIMEOUTERRORCODE);
					switch(action){
						case SMSGETTINGAGAINMODE:
						case SMSGETTINGMODE:
							auth.setError_message("网络不稳定，请稍候重试");
							break;
						case WEIBOLOGINMODE:
							auth.setError_message("登录失败：请检查网络配置");
							break;
						case SMSLOGINMODE:
							auth.setError_message("登录失败：请检查网络配置");
							break;
					}
				}
					
				// Final report for any missing or unparsable response, including SMS-fetch modes
				// with a default Auth, and for an SMS fetch whose result_code is not 1.
				if(listener != null && (result == null || VCardParser.getJsonObj(result) == null
						|| ((action == SMSGETTINGAGAINMODE || action == SMSGETTINGMODE) && auth.getResult_code() != 1))){
					listener.onLoginEnd(action, auth);
				}
					
			}
	
			
			
		}
		
	}
	
	

	
	
	
	
	
	/**
	 * Used by unifiedAuthenticate: accepts every mode and makes one onLoginEnd call per response,
	 * from one of two branches.
	 */
	class UnifiedLoginTask extends AsyncTask<Void, Void, String>{
		private String url;
		private JSONObject jsonObj;

		UnifiedLoginTask(String url,JSONObject jsonObj){
			this.url = url;
			this.jsonObj = jsonObj;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msg = null;
			// MODE_UNIFIED_ISBUNDNG is not listed, so it passes a null message.
			switch(action) {
			case SMSGETTINGAGAINMODE:
				msg = "正在获取短信，请稍候";
				ObtainInfo.getInstance().addObserver(LoginManager.this);
				ObtainInfo.getInstance().postDelayed();
				break;
			case SMSGETTINGMODE:
			case UNIFIED_SMS_GETTING_MODE:
				msg = "正在登录，请稍候";
				ObtainInfo.getInstance().addObserver(LoginManager.this);
				ObtainInfo.getInstance().postDelayed();
				break;
			case UNIFIED_LOGIN_MODE://密码登录
			case UNIFIED_SMS_LOGIN_MODE://短信验证登录
				msg = "正在登录，请稍候";
				break;
			case UNIFIED_REGIST_MODE://注册
				msg = "正在注册，请稍候...";
				break;
			case UNIFIED_ARTIFACT_MODE:
				msg = "正在获取统一认证凭证...";
				break;
			}
			
			if(listener != null){
				listener.onLoginStart(msg);
			}	
		}
		@Override
		protected String doInBackground(Void... params) {
			return NetworkUtilities.connServerForResult(mContext, url,jsonObj);	
			
		}
		@Override
		protected void onPostExecute(String result) {
			
			if(result==null){
				logEntity.setOperate_type(String.valueOf(2));
				logEntity.setErro_code(String.valueOf(-99));
				LogDatabaseManager.getInstance().insert(logEntity);
			}	
			Auth auth = new Auth();
			// Transport failures come back as fixed texts; for the SMS-fetch modes the message
			// becomes a request timeout and the observers are dropped.
			if(result == "network io exception" || result == "client procotol exception"){
				auth.setError_message("登录超时：请检查网络配置");
				if(action == SMSGETTINGAGAINMODE ||action == SMSGETTINGMODE||action ==UNIFIED_SMS_GETTING_MODE){
					auth.setError_message("请求超时：请检查网络配置");
					ObtainInfo.getInstance().deleteObservers();
				}
				if(listener != null){
					listener.onLoginEnd(action, auth);
				}
			} else {
				// Every other result, null included, is parsed. The password is not copied here,
				// and in UNIFIED_SMS_GETTING_MODE only a failed fetch drops the observers.
				initAuth(auth, result, true);
				auth.setUsername(username);
				if(auth.getResult_code() ==0&&action == UNIFIED_SMS_GETTING_MODE){
					ObtainInfo.getInstance().deleteObservers();//短信获取失败时移除观察者
				}
				if(listener != null){
					listener.onLoginEnd(action, auth);
				}
			}
			
		}
		
	}
	
	
	
	
}
