/*
 * Collects per-feature usage counters in a shared-preferences file, turns them into a database row
 * about once a day, and posts the saved rows to a JSON-RPC logging endpoint. Callers add to
 * counters through OfflineDataSP, which they reach via getInstance().getDataSP(). sendInfoTask
 * copies and resets those counters when isStoreData reports a new window, then reads back every
 * saved row. If the network is up, it sends the rows through OfflineData.toString, uploadData and
 * postData. parseJson counts successes in the reply, and rows are deleted only when that count is
 * positive, so rows from a failed upload are sent again on a later call. The two inner classes are
 * non-static and use the outer mContext and mSP.
 */
package com.chinamobile.contacts.im.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.CloudSharedPreferences;
import com.chinamobile.contacts.im.utils.GlobalAPIURLs;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.icloud.im.sync.model.Auth;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线数据上传的类
 */
public class OfflineDataUpload {
	private static final String TAG = "OfflineDataUpload";
	private static OfflineDataUpload offlineDataUpload;

	/**
	 * Shared static value that toString overwrites when it uses up a stored login count; see the
	 * is_login step there.
	 */
	public static int loginFrequency = 0;

	/**
	 * Creates the single instance with the application context on the first call; later calls
	 * return the same object, so every caller shares one OfflineDataSP and one set of counters.
	 */
	public static OfflineDataUpload getInstance() {
		if (offlineDataUpload == null) {
			offlineDataUpload = new OfflineDataUpload(App.getApplication());
		}
		return offlineDataUpload;
	}

	private Context mContext;
	private OfflineDataSP mSP;

	private OfflineDataUpload(Context context) {
		this.mContext = context;
		mSP = new OfflineDataSP(context);
	}

	/**
	 * Callers add to counters through this object, which is the same one sendInfoTask reads and
	 * clears.
	 */
	public OfflineDataSP getDataSP() {
		return mSP;
	}

	/**
	 * Pass true on a client launch so the launch is counted before the window check and goes into
	 * the counters that may be saved right below.
	 */
	public void sendInfoTask(boolean starting) {
		if (starting) {
			mSP.addStartClient();
		}

		if (isStoreData()) {
			LogUtils.i("king", "insertOfflineData");
			// Each getter is copied into the matching entity field; counters that were never
			// raised read as 0 because every getter defaults to 0.
			OfflineDataEntity dataEntity = new OfflineDataEntity();
			// The row's time is the start of the counting window, which is the previous store
			// time, not the moment of saving.
			dataEntity.setTime(mSP.getStroeTime());
			dataEntity.setNumber(LoginInfoSP.getUserName(mContext));
			dataEntity.setLauncherClient(mSP.getStartClient());
			dataEntity.setDial(mSP.getClickDialCount());
			dataEntity.setContacts(mSP.getClickContactsCount());
			dataEntity.setMms(mSP.getClickMmsCount());
			dataEntity.setMore(mSP.getClickMoreCount());
			dataEntity.setMerge(mSP.getClickMergeCount());
			dataEntity.setSimContacts(mSP.getLeadSimContactsCount());
			dataEntity.setCommonContacts(mSP.getClickCommonCount());
			dataEntity.setMissedCall(mSP.getClickMissedCount());
			dataEntity.setAllCall(mSP.getClickAllCount());
			dataEntity.setSms_table_popup(mSP.getSmsTablePopupCount());
			dataEntity.setShare_friend(mSP.getShareFriendCount());
			dataEntity.setAlumni_add_success(mSP.getAlumniAddSuccessCount());
			dataEntity.setAlumni_create(mSP.getAlumniCreateCount());
			dataEntity.setAlumni_invite(mSP.getAlumniInviteCount());
			dataEntity.setSubmit_feedback(mSP.getSubmitFeedbackCount());
			dataEntity.setIncoming_call_interface(mSP.getIncomingCallInterfaceCount());
			dataEntity.setOutgoing_call_interface(mSP.getOutgoingCallInterfaceCount());

			// getStroeTime returns 0 before anything has been stored, so the very first row gets
			// the current time instead of the epoch.
			if (dataEntity.getTime() == 0) {
				dataEntity.setTime(System.currentTimeMillis());
			}

			// The order matters: the copied counters are saved first, then zeroed, and then the
			// window restarts at now. Zeroing before the insert would lose the counts.
			OfflineDatabaseHelper.insertOfflineData(dataEntity);
			mSP.clearAllOfflineData();
			mSP.setStoreTime(System.currentTimeMillis());
		}

		// Reads every saved row, including rows kept from earlier calls whose upload failed.
		List<OfflineDataEntity> offlineDataList = OfflineDatabaseHelper.getOfflineDataEntityList();
		LogUtils.i("jjw", "offlineDataList.size(): " + offlineDataList.size());
		// With no network or no rows it returns early, and the rows stay in the database for the
		// next call.
		if (!ApplicationUtils.isNetworkAvailable(mContext) || offlineDataList == null || offlineDataList.size() == 0) {
			return;
		}
		OfflineData offlineData = new OfflineData(offlineDataList);
		int num = uploadData(offlineData);
		// Every stored row is deleted once at least one success is counted. A post that throws or
		// a reply that cannot be parsed gives 0 and keeps them.
		if (num > 0) {
			OfflineDatabaseHelper.deleteAllOfflineDataEntity();
		}
	}

	/**
	 * 判断是否存储本地数据到数据库
	 * 
	 * @return
	 */
	private boolean isStoreData() {
		// Returns true when 24 hours have passed since the store time or when the day of the month
		// differs, both in the default time zone. Example: a row stored at 23:50 on the 5th and
		// checked at 00:10 on the 6th compares 5 with 6, so it returns true after only 20 minutes.
		// Comparing only the day number is enough, because reaching the same day number in another
		// month takes over 24 hours, which the first test catches. With no store time, 0 plus 24
		// hours is long past, so the result is true.
		SimpleDateFormat mDataFormat1 = new SimpleDateFormat("dd");
		if (System.currentTimeMillis() >= mSP.getStroeTime() + OfflineData.STORE_DATA_TIME
				|| Integer.parseInt(mDataFormat1.format(System.currentTimeMillis()))
						!= Integer.parseInt(mDataFormat1.format(mSP.getStroeTime()))) {
			return true;
		}
		return false;
	}

	/**
	 * Wraps the offline_setting preferences file, which holds one int counter per tracked action
	 * plus the store time and a login count. Each add method reads the value, adds one and commits
	 * the result; each getter returns 0 when the key is absent.
	 */
	public class OfflineDataSP {
		private static final String STORE_TIME = "store_time";
		private static final String LAUNCHER_CLIENT = "launcher_client";
		private static final String CLICK_DIAL_MODULE = "click_dial_module";
		private static final String CLICK_CONTACTS_MODULE = "click_contacts_module";
		private static final String CLICK_MMS_MODULE = "click_mms_module";

		private static final String CLICK_MORE_MODULE = "click_more_module";
		private static final String CLICK_MERGE = "click_merge";
		private static final String LEAD_SIM_CONTACTS = "lead_sim_contacts";
		private static final String CLICK_COMMON_CONTACTS = "click_common_contacts";

		private static final String CLICK_MISSED_CALL = "click_missed_call";
		private static final String CLICK_ALL_CALL = "click_all_call";
		private static final String SMS_TABLE_POPUP = "sms_table_popup";
		private static final String SHARE_FRIEND = "share_friend";
		private static final String ALUMNI_ADD_SUCCESS = "alumni_add_success";
		private static final String ALUMNI_CREATE = "alumni_create";
		private static final String ALUMNI_INVITE = "alumni_invite";
		private static final String SUBMIT_FEEDBACK = "submit_feedback";

		private static final String INCOMING_CALL_INTERFACE = "incoming_call_interface";

		private static final String OUTGOING_CALL_INTERFACE = "outgoing_call_interface";

		public static final String LOGIN_FREQUENCY = "loginFrequency";

		private SharedPreferences sharedPreferences;

		/**
		 * Always goes through CloudSharedPreferences with the fixed file name, so every instance
		 * reads and writes the same file.
		 */
		public SharedPreferences getSP(Context ctx) {
			return CloudSharedPreferences.getSharedPreferences(ctx, OfflineData.PREFERENCES_FILE);
		}

		/**
		 * Drops the library's cached preferences for this file, then reloads the field so that
		 * later reads and writes use the new object.
		 */
		public void clearSPCache(Context ctx) {
			CloudSharedPreferences.cleareSPCache(OfflineData.PREFERENCES_FILE);
			sharedPreferences = getSP(ctx);
		}

		public OfflineDataSP(Context ctx) {
			this.sharedPreferences = getSP(ctx);
		}

		/**
		 * 清除离线数据存储SP中的所以数据
		 */
		public void clearAllOfflineData() {
			// Resets all eighteen action counters to zero in a single edit. STORE_TIME and
			// LOGIN_FREQUENCY are not touched, so the window start and the login count survive the
			// reset.
			CloudSharedPreferences
					.preferencesCommit(sharedPreferences.edit().putInt(LAUNCHER_CLIENT, 0).putInt(CLICK_DIAL_MODULE, 0)
							.putInt(CLICK_CONTACTS_MODULE, 0).putInt(CLICK_MMS_MODULE, 0).putInt(CLICK_MORE_MODULE, 0)
							.putInt(CLICK_MERGE, 0).putInt(LEAD_SIM_CONTACTS, 0).putInt(CLICK_COMMON_CONTACTS, 0)
							.putInt(CLICK_MISSED_CALL, 0).putInt(CLICK_ALL_CALL, 0).putInt(SMS_TABLE_POPUP, 0)
							.putInt(SHARE_FRIEND, 0).putInt(ALUMNI_ADD_SUCCESS, 0).putInt(ALUMNI_CREATE, 0)
							.putInt(ALUMNI_INVITE, 0).putInt(SUBMIT_FEEDBACK, 0).putInt(INCOMING_CALL_INTERFACE, 0)
							.putInt(OUTGOING_CALL_INTERFACE, 0));
		}

		/**
		 * 上次存储数据时间（毫秒）
		 */
		public long getStroeTime() {
			return sharedPreferences.getLong(STORE_TIME, 0);
		}

		/**
		 * 设置存储数据时间（毫秒）
		 */
		public void setStoreTime(long time) {
			// sendInfoTask calls this right after clearing the counters, which marks the start of
			// the next counting window.
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putLong(STORE_TIME, time));
		}

		/**
		 * 客户端启动次数
		 * 
		 */
		public int getStartClient() {
			return sharedPreferences.getInt(LAUNCHER_CLIENT, 0);
		}

		/**
		 * 添加客户端启动次数自加
		 */
		public void addStartClient() {
			// Example: a stored 4 becomes 5, and a missing key counts as 0 and becomes 1. The same
			// read, add one, commit pattern is used by every add method below.
			int startClientCount = sharedPreferences.getInt(LAUNCHER_CLIENT, 0);
			int startClient = startClientCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(LAUNCHER_CLIENT, startClient));
		}

		/**
		 * 点击拨号按钮次数
		 * 
		 */
		public int getClickDialCount() {
			return sharedPreferences.getInt(CLICK_DIAL_MODULE, 0);
		}

		/**
		 * 添加点击拨号按钮次数自加
		 */
		public void addClickDialCount() {
			int mClickDialCount = sharedPreferences.getInt(CLICK_DIAL_MODULE, 0);
			int mClickDialClient = mClickDialCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_DIAL_MODULE, mClickDialClient));
		}

		/**
		 * 点击联系人按钮次数
		 * 
		 */
		public int getClickContactsCount() {
			return sharedPreferences.getInt(CLICK_CONTACTS_MODULE, 0);
		}

		/**
		 * 添加点击联系人按钮次数自加
		 */
		public void addClickContactsCount() {
			int mClickContactsCount = sharedPreferences.getInt(CLICK_CONTACTS_MODULE, 0);
			int mClickContactsClient = mClickContactsCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_CONTACTS_MODULE, mClickContactsClient));
		}

		/**
		 * 点击短信按钮次数
		 * 
		 */
		public int getClickMmsCount() {
			return sharedPreferences.getInt(CLICK_MMS_MODULE, 0);
		}

		/**
		 * 添加点击短信按钮次数自加
		 */
		public void addClickMmsCount() {
			int mClickMmsCount = sharedPreferences.getInt(CLICK_MMS_MODULE, 0);
			int mClickMmsClient = mClickMmsCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_MMS_MODULE, mClickMmsClient));
		}

		/**
		 * 点击更多按钮次数
		 * 
		 */
		public int getClickMoreCount() {
			return sharedPreferences.getInt(CLICK_MORE_MODULE, 0);
		}

		/**
		 * 添加点击更多按钮次数自加
		 */
		public void addClickMoreCount() {
			int mClickMoreCount = sharedPreferences.getInt(CLICK_MORE_MODULE, 0);
			int mClickMoreClient = mClickMoreCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_MORE_MODULE, mClickMoreClient));
		}

		/**
		 * 点击合并联系人次数
		 * 
		 */
		public int getClickMergeCount() {
			return sharedPreferences.getInt(CLICK_MERGE, 0);
		}

		/**
		 * 添加点击合并联系人次数自加
		 */
		public void addClickMergeCount() {
			int mClickMergeCount = sharedPreferences.getInt(CLICK_MERGE, 0);
			int mClickMergeClient = mClickMergeCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_MERGE, mClickMergeClient));
		}

		/**
		 * 导入SIM卡联系人次数
		 * 
		 */
		public int getLeadSimContactsCount() {
			return sharedPreferences.getInt(LEAD_SIM_CONTACTS, 0);
		}

		/**
		 * 添加导入SIM卡联系人次数自加
		 */
		public void addLeadSimContactsCount() {
			int leadSimContactsCount = sharedPreferences.getInt(LEAD_SIM_CONTACTS, 0);
			int mLeadSimContactsClient = leadSimContactsCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(LEAD_SIM_CONTACTS, mLeadSimContactsClient));
		}

		/**
		 * 点击公共电话次数
		 * 
		 */
		public int getClickCommonCount() {
			return sharedPreferences.getInt(CLICK_COMMON_CONTACTS, 0);
		}

		/**
		 * 添加点击公共电话次数自加
		 */
		public void addClickCommonCount() {
			int mClickCommonCount = sharedPreferences.getInt(CLICK_COMMON_CONTACTS, 0);
			int mClickCommonClient = mClickCommonCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_COMMON_CONTACTS, mClickCommonClient));
		}

		/**
		 * 点击未接电话次数
		 * 
		 */
		public int getClickMissedCount() {
			return sharedPreferences.getInt(CLICK_MISSED_CALL, 0);
		}

		/**
		 * 添加点击未接电话次数自加
		 */
		public void addClickMissedCount() {
			int mClickMissedCount = sharedPreferences.getInt(CLICK_MISSED_CALL, 0);
			int clickMissedClient = mClickMissedCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_MISSED_CALL, clickMissedClient));
		}

		/**
		 * 点击全部电话次数
		 * 
		 */
		public int getClickAllCount() {
			return sharedPreferences.getInt(CLICK_ALL_CALL, 0);
		}

		/**
		 * 添加点击全部电话次数自加
		 */
		public void addClickAllCount() {
			int mClickAllCount = sharedPreferences.getInt(CLICK_ALL_CALL, 0);
			int mClickAllClient = mClickAllCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(CLICK_ALL_CALL, mClickAllClient));
		}

		/**
		 * 获取登录次数
		 * 
		 * @return 登录次数
		 */
		public int getLoginFrequency() {
			// toString reads this value. A positive value makes an offline record report is_login
			// as 1 even when the user is not logged in at send time.
			return sharedPreferences.getInt(LOGIN_FREQUENCY, 0);
		}

		/**
		 * 设置登录频次
		 */
		public void setLoginFrequency(int loginFrequency) {
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(LOGIN_FREQUENCY, loginFrequency));
		}

		/**
		 * 多选删除SMS表的弹出
		 * 
		 */
		public int getSmsTablePopupCount() {
			return sharedPreferences.getInt(SMS_TABLE_POPUP, 0);
		}

		/**
		 * 添加多选删除SMS表的弹出自加
		 */
		public void addSmsTablePopupCount() {
			int mSmsTablePopupCount = sharedPreferences.getInt(SMS_TABLE_POPUP, 0);
			int mSmsTablePopupClient = mSmsTablePopupCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(SMS_TABLE_POPUP, mSmsTablePopupClient));
		}

		/**
		 * 分享给朋友
		 * 
		 */
		public int getShareFriendCount() {
			return sharedPreferences.getInt(SHARE_FRIEND, 0);
		}

		/**
		 * 添加点击分享给朋友自加
		 */
		public void addShareFriendCount() {
			int mShareFriendCount = sharedPreferences.getInt(SHARE_FRIEND, 0);
			int mShareFriendClient = mShareFriendCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(SHARE_FRIEND, mShareFriendClient));
		}

		/**
		 * 校友会成员加入成功总数
		 * 
		 */
		public int getAlumniAddSuccessCount() {
			return sharedPreferences.getInt(ALUMNI_ADD_SUCCESS, 0);
		}

		/**
		 * 添加校友会成员加入成功总数自加
		 */
		public void addAlumniAddSuccessCount() {
			int mAlumniAddSuccessCount = sharedPreferences.getInt(ALUMNI_ADD_SUCCESS, 0);
			int mAlumniAddSuccessClient = mAlumniAddSuccessCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(ALUMNI_ADD_SUCCESS, mAlumniAddSuccessClient));
		}

		/**
		 * 新建校友总数
		 * 
		 */
		public int getAlumniCreateCount() {
			return sharedPreferences.getInt(ALUMNI_CREATE, 0);
		}

		/**
		 * 添加点击建校友总数自加
		 */
		public void addAlumniCreateCount() {
			int mAlumniCreateCount = sharedPreferences.getInt(ALUMNI_CREATE, 0);
			int mAlumniCreateClient = mAlumniCreateCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(ALUMNI_CREATE, mAlumniCreateClient));
		}

		/**
		 * 邀请加入校友会总数
		 * 
		 */
		public int getAlumniInviteCount() {
			return sharedPreferences.getInt(ALUMNI_INVITE, 0);
		}

		/**
		 * 添加邀请加入校友会总数
		 */
		public void addAlumniInviteCount() {
			int mAlumniInviteCount = sharedPreferences.getInt(ALUMNI_INVITE, 0);
			int mAlumniInviteClient = mAlumniInviteCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(ALUMNI_INVITE, mAlumniInviteClient));
		}

		/**
		 * 提交反馈总数
		 * 
		 */
		public int getSubmitFeedbackCount() {
			return sharedPreferences.getInt(SUBMIT_FEEDBACK, 0);
		}

		/**
		 * 添加点击提交反馈按钮总数
		 */
		public void addSubmitFeedbackCount() {
			int mSubmitFeedbackCount = sharedPreferences.getInt(SUBMIT_FEEDBACK, 0);
			int mSubmitFeedbackClient = mSubmitFeedbackCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(SUBMIT_FEEDBACK, mSubmitFeedbackClient));
		}

		/**
		 * 收到电话时候显示界面总数
		 * 
		 */
		public int getIncomingCallInterfaceCount() {
			return sharedPreferences.getInt(INCOMING_CALL_INTERFACE, 0);
		}

		/**
		 * 添加收到电话显示界面
		 */
		public void addIncomingCallInterfaceCount() {
			int incomingCallCount = sharedPreferences.getInt(INCOMING_CALL_INTERFACE, 0);
			int mIncomingCallClient = incomingCallCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(INCOMING_CALL_INTERFACE, mIncomingCallClient));
		}

		/**
		 * 拨打电话时候显示界面总数
		 * 
		 */
		public int getOutgoingCallInterfaceCount() {
			return sharedPreferences.getInt(OUTGOING_CALL_INTERFACE, 0);
		}

		/**
		 * 添加拨打电话显示界面
		 */
		public void addOutgoingCallInterfaceCount() {
			int outgoingCallCount = sharedPreferences.getInt(OUTGOING_CALL_INTERFACE, 0);
			int mOutgoingCallClient = outgoingCallCount + 1;
			CloudSharedPreferences.preferencesCommit(sharedPreferences.edit().putInt(OUTGOING_CALL_INTERFACE, mOutgoingCallClient));
		}

	}

	/**
	 * 离线数据数据包格式
	 */
	public class OfflineData {
		private static final String PREFERENCES_FILE = "offline_setting";// 数据存放的文件名

		/**
		 * 24*60*60*1000 is 86,400,000 ms. The product fits in an int, so it is exact before being
		 * widened to long.
		 */
		private static final long STORE_DATA_TIME = 24 * 60 * 60 * 1000;// 离线数据存储SP中数据达到24小时后存储入数据库

		private String channel; // 渠道号
		private String contactsVersion;// 版本号
		private String imei; // 终端imei
		private Auth auth; // 认证信息
		private ArrayList<OfflineDataEntity> offlineDataEntityList;

		/**
		 * Copies the entity references into its own list, so later changes to the caller's list do
		 * not change the batch. IMEI, channel and app version are read once here and reused for
		 * every record. getDeviceId needs the phone-state permission.
		 */
		public OfflineData(List<OfflineDataEntity> offlineDataEntityList) {
			auth = new Auth();
			this.offlineDataEntityList = new ArrayList<OfflineDataEntity>();
			this.offlineDataEntityList.addAll(offlineDataEntityList);
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
			channel = ApplicationUtils.getChannel(mContext);
			contactsVersion = ApplicationUtils.getPackageInfo().versionName;
		}

		@Override
		public String toString() {
			// Builds one JSON-RPC request with method log/offline for each stored row. Of the
			// counters, only start_client and the incoming and outgoing call-screen counts are
			// sent, each as a string. A JSONException stops the loop, and the requests already
			// built are kept.
			List<JSONObject> jsonLists = new ArrayList<JSONObject>();

			int num = 0;
			String jscopy = null;
			// 只有一条记录时发送单个JSON对象，多条时发送JSON数组
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				for (OfflineDataEntity dataEntity : offlineDataEntityList) {
					JSONObject request = new JSONObject();
					// String.valueOf(2.0) yields "2.0", so the version is sent as that string.
					request.put("jsonrpc", String.valueOf(2.0));
					request.put("method", "log/offline");

					JSONObject log = new JSONObject();
					log.put("device_id", ApplicationUtils.getUUID(mContext));
					log.put("mobile", dataEntity.getNumber());
					log.put("imei", imei);
					log.put("from", channel);
					log.put("version", contactsVersion);
					// create_time is the window start stored in the row, formatted as yyyy-MM-dd
					// HH:mm:ss in the default time zone.
					log.put("create_time", dateformat.format(dataEntity.getTime()));

					// When the user is not logged in but a positive login count was stored, the
					// record still reports 1 and the stored count is overwritten. The postfix ++
					// passes -1 to setLoginFrequency and leaves the static field at 0.
					int is_login = LoginInfoSP.isLogin(mContext) ? 1 : 0;
					if (is_login == 0) {
						if (mSP.getLoginFrequency() > 0) {
							is_login = 1;
							loginFrequency = -1;
							mSP.setLoginFrequency(loginFrequency++);
						}
					}
					log.put("is_login", String.valueOf(is_login));

					// user_id is added only when the freshly built Auth returns a non-empty id.
					if (!TextUtils.isEmpty(auth.getUserId()))
						log.put("user_id", auth.getUserId());
					log.put("start_client", String.valueOf(dataEntity.getLauncherClient()));
					log.put("incoming_call_interface", String.valueOf(dataEntity.getIncoming_call_interface()));
					log.put("outgoing_call_interface", String.valueOf(dataEntity.getOutgoing_call_interface()));
					JSONObject params = new JSONObject();
					params.put("log", log);

					request.put("params", params);
					// The random request id is the text after "0." in Math.random(); for example,
					// 0.4821 gives "4821".
					request.put("id", String.valueOf(Math.random()).substring(2));
					jscopy = request.toString();
					jsonLists.add(request);

					num = num + 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Two or more requests are sent as a JSON array. A single request stays as the object
			// string kept in jscopy, and an empty list leaves jscopy null.
			if (num > 1) {
				JSONArray ja = new JSONArray(jsonLists);
				jscopy = ja.toString();
			}
			return jscopy;
		}
	}

	/**
	 * 向服务器发请求
	 * 
	 * @param offlineData
	 */
	public int uploadData(OfflineData offlineData) {
		// Stays empty if building or posting throws, and parseJson then turns it into 0.
		String result = "";
		try {

			// toString() is built once, and the same text is logged and sent with the request.
			String content = offlineData.toString();
			LogUtils.i("TAG", "OfflineDataUpload:" + content);
			result = postData(GlobalAPIURLs.BASE_MCLOUD_URL, content);
			LogUtils.i("TAG", "OfflineDataUpload result:" + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 最后得到数据库上传成功的条数
		return parseJson(result);
	}

	/**
	 * 发送POST请求
	 * 
	 * @param urlPath 服务器URL
	 * @param content 请求内容
	 * @return 服务器返回的字符串
	 */
	private String postData(String urlPath, String content) throws Exception {

		// Posts content and returns the whole response body. Connecting and reading each time out
		// after 3 seconds, and any failure is thrown to uploadData. The body is written with the
		// writer's default charset, and the reply is decoded as UTF-8.
		URL Url = new URL(urlPath);

		HttpURLConnection connection = (HttpURLConnection) Url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(3 * 1000);
		connection.setReadTimeout(3000);
		try {
			connection.connect();

			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
			try {
				out.write(content);
			} finally {
				// Closing the writer flushes its buffered characters into the request body before
				// the response is read; without it part of the content could stay unsent.
				out.close();
			}
			InputStream is = connection.getInputStream();
			try {
				// 读取响应内容到字符串
				int len_read;
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] tmp = new byte[128];
				len_read = is.read(tmp);
				// read returns -1 only at the end of the stream, so a read of 0 bytes is skipped
				// instead of ending the loop.
				while (len_read >= 0) {
					if (len_read > 0) {
						os.write(tmp, 0, len_read);
					}

					len_read = is.read(tmp);
				}
				return new String(os.toByteArray(), "UTF-8");
			} finally {
				is.close();
			}
		} finally {
			// disconnect runs even when writing or reading throws.
			connection.disconnect();
		}

	}

	/**
	 * 解析json返回的操作执行成功或失败
	 * 
	 * @param strResult 返回的json字符串
	 * @return 数据库上传成功的条数
	 */
	private int parseJson(String strResult) {
		// Accepts either reply shape. For an array, it counts each element whose result is 1; for
		// an object, it counts 1 if its result is 1. A string parses as at most one of the two, so
		// the other try fails quietly. Example: [{"result":1},{"result":0}] gives 1, {"result":1}
		// gives 1, and an empty or malformed reply gives 0. An array element without result ends
		// the loop and keeps the count reached so far.
		int N = 0;
		try {
			JSONArray ja = new JSONArray(strResult);

			int length = ja.length();
			for (int j = 0; j < length; j++) {
				JSONObject jsonObject = ja.getJSONObject(j);

				if (jsonObject.getInt("result") == 1) {
					N = N + 1;
				}
			}
		} catch (JSONException ee) {

		}

		try {
			JSONObject jiObject = new JSONObject(strResult);
			if (jiObject.getInt("result") == 1) {
				N = N + 1;
			}
		} catch (JSONException ee) {
		}
		return N;
	}

	/**
	 * 发获取请求
	 * 
	 * @param urlStr 服务器URL
	 * @return 返回服务器json字符串结果
	 * @throws Exception
	 */
	public String getData(String urlStr) throws Exception {
		// Sends a plain GET and returns the body with a newline added after every line, so even a
		// one-line reply ends in "\n". No timeouts are set, and the reader uses the platform's
		// default charset.
		String result = "";
		URL getUrl = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
		connection.connect();

		// 取得输入流，并使用Reader读取
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		StringBuffer sb = new StringBuffer();
		String line = "";
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}

		result = sb.toString();
		sb.setLength(0);
		reader.close();
		connection.disconnect();

		return result;
	}
}
