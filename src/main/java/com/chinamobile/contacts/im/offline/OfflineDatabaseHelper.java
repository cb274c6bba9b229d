/*
 * Stores usage-count snapshots in a local SQLite table, one row per OfflineDataEntity, and reads
 * them back or wipes them. Static helpers share one lazily created helper instance through
 * getInstance, and getDatabase hands out a database from it. onCreate builds the table and
 * onUpgrade rebuilds it. insertOfflineData maps each entity field to a column,
 * getOfflineDataEntityList maps rows back into entities newest first, and
 * deleteAllOfflineDataEntity clears the table.
 */
package com.chinamobile.contacts.im.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.ServiceObserable;

import java.util.ArrayList;
import java.util.List;

public class OfflineDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "offlinedata.db";

	/**
	 * Any change to this value makes onUpgrade run on existing installs, which drops the table and
	 * all stored rows before recreating it.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Shared by all static helpers through getInstance; it is created on first use, not at class
	 * load.
	 */
	private static OfflineDatabaseHelper instance = null;

	/**
	 * Column-name constants for the table; BaseColumns supplies _ID and _COUNT, and the private
	 * constructor keeps it from being instantiated. The private names are still reachable from the
	 * enclosing class because this class is nested in it.
	 */
	public final static class OfflineDatabase implements BaseColumns {
		private OfflineDatabase() {
		}

		public static final String TABLE_NAME = "OFFLINEDATA";// 表名

		public static final String STORE_TIME = "store_time";// 存储时间

		public static final String MOBILE_NUMBER = "mobile_number";// 手机号

		public static final String TYPE = "type";// 系统，用户；

		public static final String FLAG = "flag";// 下线标识

		public static final String LAUNCHER_CLIENT = "launcher_client";// 客户端启动次数

		public static final String CLICK_DIAL_MODULE = "click_dial_module";// 点击拨号模块

		public static final String CLICK_CONTACTS_MODULE = "click_contacts_module";// 点击通讯录模块

		public static final String CLICK_MMS_MODULE = "click_mms_module";// 点击消息模块

		public static final String CLICK_MORE_MODULE = "click_more_module";// 点击更多

		public static final String CLICK_MERGE = "click_merge";// 合并

		public static final String LEAD_SIM_CONTACTS = "lead_sim_contacts";// 导入SIM卡联系人

		public static final String CLICK_COMMON_CONTACTS = "click_common_contacts";// 点击常用联系人

		public static final String CLICK_MISSED_CALL = "click_missed_call";// 点击未接来电

		public static final String CLICK_ALL_CALL = "click_all_call";// 点击所有通话

		private static final String SMS_TABLE_POPUP = "sms_table_popup";// 短信表情弹窗数量

		private static final String SHARE_FRIEND = "share_friend";// 分享给好友

		private static final String ALUMNI_ADD_SUCCESS = "alumni_add_success";//加入校友

		private static final String ALUMNI_CREATE = "alumni_create";//创建校友

		private static final String ALUMNI_INVITE = "alumni_invite";
		
		private static final String SUBMIT_FEEDBACK = "submit_feedback";// 提交反馈
		
		private static final String INCOMING_CALL_INTERFACE = "incoming_call_interface";// 来电弹屏展示数量
		
		private static final String OUTGOING_CALL_INTERFACE = "outgoing_call_interface";// 去电弹屏展示数量
	}

	public OfflineDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds the helper on the first call with the context from ServiceObserable.getInstance(), so
	 * that context must be available before any static database method is used; later calls return
	 * the same object.
	 */
	public static OfflineDatabaseHelper getInstance() {
		if (instance == null) {
			instance = new OfflineDatabaseHelper(ServiceObserable.getInstance()
					.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each appended column ends in a comma except the last, so the joined text forms one valid
		// CREATE TABLE statement; adding a column means keeping that rule for the new last line.
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(OfflineDatabase.TABLE_NAME + "(");
		// AUTOINCREMENT keeps ids rising, so ordering by _ID descending lists the most recently
		// inserted rows first.
		sb.append(OfflineDatabase._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(OfflineDatabase._COUNT + " INTEGER,");
		sb.append(OfflineDatabase.MOBILE_NUMBER + " TEXT,");
		sb.append(OfflineDatabase.FLAG + " INTEGER,");
		sb.append(OfflineDatabase.TYPE + " TEXT,");
		sb.append(OfflineDatabase.STORE_TIME + " INTEGER,");
		sb.append(OfflineDatabase.LAUNCHER_CLIENT + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_DIAL_MODULE + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_CONTACTS_MODULE + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_MMS_MODULE + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_MORE_MODULE + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_MERGE + " INTEGER,");
		sb.append(OfflineDatabase.LEAD_SIM_CONTACTS + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_COMMON_CONTACTS + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_MISSED_CALL + " INTEGER,");
		sb.append(OfflineDatabase.CLICK_ALL_CALL + " INTEGER,");
		sb.append(OfflineDatabase.SMS_TABLE_POPUP + " INTEGER,");
		sb.append(OfflineDatabase.SHARE_FRIEND + " INTEGER,");
		sb.append(OfflineDatabase.ALUMNI_ADD_SUCCESS + " INTEGER,");
		sb.append(OfflineDatabase.ALUMNI_CREATE + " INTEGER,");
		sb.append(OfflineDatabase.ALUMNI_INVITE + " INTEGER,");
		sb.append(OfflineDatabase.SUBMIT_FEEDBACK + " INTEGER,");
		sb.append(OfflineDatabase.INCOMING_CALL_INTERFACE + " INTEGER,");
		sb.append(OfflineDatabase.OUTGOING_CALL_INTERFACE + " INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
		sb.setLength(0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// There is no migration here: an upgrade discards the old table and its data, then
		// onCreate recreates the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + OfflineDatabase.TABLE_NAME);
		onCreate(db);
	}

	private static SQLiteDatabase mDatabase;

	public static final int STATUS_CODE_FAIL = 0;
	public static final int STATUS_CODE_SUCCEED = 1;
	public static final int STATUS_CODE_EXIST = 2;

	/**
	 * Returns the cached mDatabase when it is set; otherwise it asks the shared helper for a
	 * database, which opens or creates the file and runs onCreate or onUpgrade as needed.
	 * Synchronized so that concurrent callers run this check one at a time.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (mDatabase != null) {
			return mDatabase;
		} else {
			return OfflineDatabaseHelper.getInstance().getReadableDatabase();
		}

	}

	/**
	 * Reads every row into entities, newest first. If any step throws, the error is logged and the
	 * list is returned holding only the rows read before the failure, so an empty list can mean
	 * either no data or an error.
	 */
	public static List<OfflineDataEntity> getOfflineDataEntityList() {

		Cursor cur = null;
		List<OfflineDataEntity> offlineDataList = new ArrayList<OfflineDataEntity>();
		try {
			cur = getDatabase().query(OfflineDatabase.TABLE_NAME, null, null,
					null, null, null, OfflineDatabase._ID + " DESC");
			while (cur.moveToNext()) {
				OfflineDataEntity oDataEntity = new OfflineDataEntity();
				oDataEntity.setId(cur.getInt(cur
						.getColumnIndex(OfflineDatabase._ID)));
				// Unlike the other columns, this one uses getColumnIndexOrThrow, so a missing
				// store_time column throws and ends the loop through the catch below.
				oDataEntity.setTime(cur.getLong(cur
						.getColumnIndexOrThrow(OfflineDatabase.STORE_TIME)));
				oDataEntity.setNumber(cur.getString(cur
						.getColumnIndex(OfflineDatabase.MOBILE_NUMBER)));
				oDataEntity
						.setLauncherClient(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.LAUNCHER_CLIENT)));
				oDataEntity
						.setDial(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.CLICK_DIAL_MODULE)));
				oDataEntity
						.setContacts(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.CLICK_CONTACTS_MODULE)));
				oDataEntity
						.setMms(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.CLICK_MMS_MODULE)));
				oDataEntity
						.setMore(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.CLICK_MORE_MODULE)));
				oDataEntity.setMerge(cur.getInt(cur
						.getColumnIndex(OfflineDatabase.CLICK_MERGE)));
				oDataEntity
						.setSimContacts(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.LEAD_SIM_CONTACTS)));
				oDataEntity
						.setCommonContacts(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.CLICK_COMMON_CONTACTS)));
				oDataEntity
						.setMissedCall(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.CLICK_MISSED_CALL)));
				oDataEntity
						.setAllCall(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.CLICK_ALL_CALL)));
				oDataEntity
						.setSms_table_popup(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.SMS_TABLE_POPUP)));
				oDataEntity
						.setShare_friend(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.SHARE_FRIEND)));
				oDataEntity
						.setAlumni_add_success(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.ALUMNI_ADD_SUCCESS)));
				
				oDataEntity
						.setAlumni_create(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.ALUMNI_CREATE)));
				
				oDataEntity
						.setAlumni_invite(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.ALUMNI_INVITE)));
				
				oDataEntity
						.setSubmit_feedback(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.SUBMIT_FEEDBACK)));
				
				oDataEntity
						.setIncoming_call_interface(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.INCOMING_CALL_INTERFACE)));
				
				oDataEntity
						.setOutgoing_call_interface(cur.getInt(cur
								.getColumnIndex(OfflineDatabase.OUTGOING_CALL_INTERFACE)));
				
				offlineDataList.add(oDataEntity);
			}

		} catch (Exception e) {
			LogUtils.d("OfflineDatabaseHelper",
					"getOfflineDataEntityList:" + e.getMessage());
		} finally {
			// Closing the cursor in finally releases it on both success and failure.
			ApplicationUtils.closeCursor(cur);
		}
		return offlineDataList;
	}

	/**
	 * Writes one entity as a new row and returns STATUS_CODE_SUCCEED or STATUS_CODE_FAIL. The _id,
	 * type, flag and _count columns are not put, so the database assigns the id and leaves the
	 * other three NULL.
	 */
	public static int insertOfflineData(OfflineDataEntity offlineDataEntity) {
		int result = 0;
		long flag = 0;
		ContentValues cv = new ContentValues();
		cv.put(OfflineDatabase.STORE_TIME, offlineDataEntity.getTime());
		cv.put(OfflineDatabase.MOBILE_NUMBER, offlineDataEntity.getNumber());
		cv.put(OfflineDatabase.LAUNCHER_CLIENT,
				offlineDataEntity.getLauncherClient());
		cv.put(OfflineDatabase.CLICK_DIAL_MODULE, offlineDataEntity.getDial());
		cv.put(OfflineDatabase.CLICK_CONTACTS_MODULE,
				offlineDataEntity.getContacts());
		cv.put(OfflineDatabase.CLICK_MMS_MODULE, offlineDataEntity.getMms());
		cv.put(OfflineDatabase.CLICK_MORE_MODULE, offlineDataEntity.getMore());
		cv.put(OfflineDatabase.CLICK_MERGE, offlineDataEntity.getMerge());
		cv.put(OfflineDatabase.LEAD_SIM_CONTACTS,
				offlineDataEntity.getSimContacts());
		cv.put(OfflineDatabase.CLICK_COMMON_CONTACTS,
				offlineDataEntity.getCommonContacts());
		cv.put(OfflineDatabase.CLICK_MISSED_CALL,
				offlineDataEntity.getMissedCall());
		cv.put(OfflineDatabase.CLICK_ALL_CALL, offlineDataEntity.getAllCall());
		cv.put(OfflineDatabase.SMS_TABLE_POPUP,
				offlineDataEntity.getSms_table_popup());
		cv.put(OfflineDatabase.SHARE_FRIEND,
				offlineDataEntity.getShare_friend());
		cv.put(OfflineDatabase.ALUMNI_ADD_SUCCESS,
				offlineDataEntity.getAlumni_add_success());
		cv.put(OfflineDatabase.ALUMNI_CREATE,
				offlineDataEntity.getAlumni_create());
		cv.put(OfflineDatabase.ALUMNI_INVITE,
				offlineDataEntity.getAlumni_invite());
		cv.put(OfflineDatabase.SUBMIT_FEEDBACK,
				offlineDataEntity.getSubmit_feedback());
		cv.put(OfflineDatabase.INCOMING_CALL_INTERFACE,
				offlineDataEntity.getIncoming_call_interface());
		cv.put(OfflineDatabase.OUTGOING_CALL_INTERFACE,
				offlineDataEntity.getOutgoing_call_interface());

		flag = getDatabase().insert(OfflineDatabase.TABLE_NAME, null, cv);
		// insert returns the new row id, or -1 on error, and AUTOINCREMENT ids start at 1. For
		// example, a returned 5 maps to SUCCEED and -1 maps to FAIL.
		if (flag <= 0) {
			result = STATUS_CODE_FAIL;
		} else {
			result = STATUS_CODE_SUCCEED;
		}
		return result;
	}

	public static void deleteAllOfflineDataEntity() {
		try {
			// A null where clause deletes every row; any exception is logged and swallowed, so the
			// caller cannot tell whether the table was cleared.
			getDatabase().delete(OfflineDatabase.TABLE_NAME, null, null);
		} catch (Exception e) {
			LogUtils.d("OfflineDatabaseHelper", "deleteAllOfflineDataEntity:"
					+ e.getMessage());
		}
	}

}
