/*
 * Inspects and edits the device's APN table through the telephony carriers provider to make the
 * cmwap access point named CMCC_WAP the preferred one, or switch to cmnet, and records the chosen
 * mode in ConstValue.CONN_MODE. The constructor reads the SIM operator once into numeric, mcc and
 * mnc, which later inserts, updates and validity checks compare against. getDefaultApn checks the
 * current preferred APN, and setApnType selects cmnet or cmwap; the cmwap paths share hasCMCCWAP,
 * isOkCmwap, updateApn and setDefaultApn, which write rows under AllApnUri and point preferapn at
 * an _id. On Android 4 (ConstValue.isAndroid_4) no row is inserted or rewritten.
 */
package com.chinamobile.contacts.im.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.contacts.im.data.ConstValue;

public class ApnSet {
	private static final String apnName = "CMCC_WAP";
	private static final String Apn = "cmwap";
	private static final String Proxy = "10.0.0.172";
	private static final String Port = "80";
	private static final Uri AllApnUri = Uri
			.parse("content://telephony/carriers");
	private static final Uri DefaultApnUri = Uri
			.parse("content://telephony/carriers/preferapn");
	private Context context;
	private ContentResolver contentResolver;
	private String numeric = "";
	private String mcc = "";
	private String mnc = "";
	/**
	 * Single shared instance; the constructor also assigns it, and it keeps the first Context
	 * passed for as long as the class is loaded.
	 */
	private static ApnSet apnset = null;

	private ApnSet(Context context) {
		this.context = context;
		apnset = this;
		getMCC();
	}

	/**
	 * Not synchronized; only the first call creates the instance, and later Context arguments are
	 * ignored.
	 */
	public static ApnSet getInstance(Context context) {
		if (apnset == null) {
			apnset = new ApnSet(context);
		}
		return apnset;
	}

	/**
	 * Splits the SIM operator string: the first three characters become mcc and the rest mnc, e.g.
	 * "12345" gives mcc "123" and mnc "45". A string shorter than three characters makes substring
	 * throw, which is only printed, leaving mcc and mnc empty.
	 */
	private void getMCC() {

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			numeric = tm.getSimOperator();
			mcc = numeric.substring(0, 3);
			mnc = numeric.substring(3, numeric.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断是否存在cmwap
	 */
	public boolean isExist() {
		// Looks for an active cmwap row (current 1, authtype -1) and uses only the first match:
		// its type is given "default" if needed, it becomes the preferred APN, and CONN_MODE is
		// set to cmwap. Returns whether such a row was found.
		boolean flag = false;
		Cursor c = context.getContentResolver()
				.query(ApnSet.AllApnUri,
						new String[] { "_id", "type" },
						"apn=? and current=? and authtype =?",
						new String[] { Apn, "1", "-1" }, null);
		try {
		c.moveToFirst();
		if (c.getCount() > 0) {
			int id = c.getInt(0);
			String type = c.getString(1);
			if (type.indexOf("default") == -1) {
				updateCmwapApn(id, type);
			}
			setDefaultApn(id);
			ConstValue.CONN_MODE = ConstValue.CONN_MODE_CMWAP;
			flag = true;
		}
		} finally {
			c.close();
		}
		return flag;
	}

	private void updateCmwapApn(int apnId, String type) {
		ContentValues values = new ContentValues();
		// The ternary binds looser than +, so an empty type becomes "default" and any other has
		// ",default" appended, e.g. "mms" becomes "mms,default".
		values.put("type", TextUtils.isEmpty(type) ? "default" : type
				+ ",default");
		values.put("current", "1");
		try {
			String where = "_id=?";
			context.getContentResolver().update(AllApnUri, values, where,
					new String[] { String.valueOf(apnId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 测试默认的apn
	 */
	public void getDefaultApn() {
		// If the preferred APN is cmwap, the mode becomes cmwap and an invalid row is repaired or
		// replaced through hasCMCCWAP; any other APN means cmnet. With no preferred APN,
		// hasCMCCWAP tries to adopt a CMCC_WAP row, and if none exists the mode is cmwap on
		// Android 4 and NEWAPN otherwise. Exceptions are only printed.
		try {
			// The resolver is stored in the field because isOkCmwap queries through it, so this
			// assignment has to come before that call.
			contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(ApnSet.DefaultApnUri,
					new String[] { "apn", "_id" }, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String apn = cursor.getString(0);
				String apnid = cursor.getString(1);
				if (apn.equals(ApnSet.Apn)) {
					ConstValue.CONN_MODE = ConstValue.CONN_MODE_CMWAP;
					if (!this.isOkCmwap(apnid)) {
						this.hasCMCCWAP();
					}
				} else {
					ConstValue.CONN_MODE = ConstValue.CONN_MODE_CMNET;
				}
			} else {

				if (!hasCMCCWAP()) {
					if (ConstValue.isAndroid_4) {
						ConstValue.CONN_MODE = ConstValue.CONN_MODE_CMWAP;
					} else {
						ConstValue.CONN_MODE = ConstValue.CONN_MODE_NEWAPN;
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置APN类型
	 * 
	 * @param apnType 0为cmnet，1为cmwap
	 */
	public void setApnType(int apnType) {
		try {
			// Case 0 makes the active cmnet row preferred; if there is none, isExistNetApn returns
			// -1 and that value is written as is. Case 1 reuses an active cmwap row or else falls
			// back to setApn. Other values do nothing.
			switch (apnType) {
			case 0:
				int apnId = isExistNetApn();
				setDefaultApn(apnId);
				break;
			case 1:
				if (!isExist()) {
					setApn();
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否存在cmnet，返回其_id，不存在时返回-1
	 */
	private int isExistNetApn() {
		int flag = -1;
		Cursor c = context.getContentResolver().query(ApnSet.AllApnUri,
				new String[] { "_id", "name", "apn" },
				"apn=? and current=? and authtype =?",
				new String[] { "cmnet", "1", "-1" }, null);

		if (c.moveToFirst()) {
			flag = Integer.parseInt(c.getString(0));
		}
		c.close();
		return flag;
	}

	/**
	 * 将APN设置为CMWAP类型
	 */
	public boolean setApn() {
		// CONN_MODE is set to cmwap first, so it stays cmwap even when false is returned. An
		// existing CMCC_WAP row is reused through hasCMCCWAP; on Android 4 nothing is inserted and
		// the result is false; otherwise a new row is built from the constants and SIM fields,
		// inserted, and its _id made preferred.
		boolean flag = true;
		ConstValue.CONN_MODE = ConstValue.CONN_MODE_CMWAP;
		if (hasCMCCWAP()) {
			flag = true;
		} else {
			if (ConstValue.isAndroid_4) {
				flag = false;
			} else {
				ContentValues values = new ContentValues();
				values.put("name", apnName);
				values.put("apn", Apn);
				values.put("proxy", Proxy);
				values.put("port", Port);
				values.put("mcc", mcc);
				values.put("mnc", mnc);
				values.put("numeric", numeric);
				values.put("type", "default");
				values.put("current", "1");
				Uri iuri = null;
				try {
					iuri = context.getContentResolver().insert(AllApnUri,
							values);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed insert leaves iuri null and returns false before the preferred APN is
				// touched.
				if (iuri == null) {
					return false;
				}
				int id = showApnInfo(iuri);
				setDefaultApn(id);
				ConstValue.CONN_MODE = ConstValue.CONN_MODE_CMWAP;
			}
		}
		return flag;
	}

	/**
	 * 返回uri对应APN的_id，查不到时返回-1
	 */
	private int showApnInfo(Uri uri) {
		int id = -1;
		// Queries the single row behind the inserted URI with all columns and finds _id by column
		// name.
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			id = c.getShort(c.getColumnIndex("_id"));
		}
		c.close();
		return id;
	}

	/**
	 * 判断CMWAP的合法性
	 */
	private boolean isOkCmwap(String id) {
		// A row is valid only when numeric, mcc and mnc match the SIM values, proxy and port match
		// the constants, type contains "default" or is "*", and current is "1". When no row
		// matches the id, the result stays true; a null column makes equals throw, which is caught
		// and counts as invalid. Relies on the contentResolver field having been set by the
		// caller.
		boolean flag = true;
		Cursor c = contentResolver.query(AllApnUri, new String[] { "numeric",
				"mcc", "mnc", "proxy", "port", "type", "current" }, "_id = ?",
				new String[] { id }, null);
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				if (!c.getString(0).equals(numeric)) {
					flag = false;
				}
				if (!c.getString(1).equals(mcc)) {
					flag = false;
				}
				if (!c.getString(2).equals(mnc)) {
					flag = false;
				}
				if (!c.getString(3).equals(Proxy)) {
					flag = false;
				}
				if (!c.getString(4).equals(Port)) {
					flag = false;
				}
				String type = c.getString(5);
				if (!(type.indexOf("default") != -1 || type.equals("*"))) {
					flag = false;
				}
				String current = c.getString(6);
				if (TextUtils.isEmpty(current) || !(current.equals("1"))) {
					flag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * Searches rows named CMCC_WAP and takes the first one whose apn is cmwap or whose name
	 * matches: if isOkCmwap rejects it, updateApn rewrites it; then it is made preferred and true
	 * is returned. No rows or an exception give false.
	 */
	public boolean hasCMCCWAP() {
		boolean res = false;
		// Sets the shared resolver field that isOkCmwap relies on.
		contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(AllApnUri, new String[] { "_id",
				"apn", "name" }, "name =?", new String[] { apnName }, null);
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					int id = cursor.getInt(0);
					String apn = cursor.getString(1);
					String name = cursor.getString(2);
					if (apn.equals(Apn) || name.equals(apnName)) {
						// On Android 4 updateApn writes nothing, so a row that failed the check is
						// still made preferred.
						if (!isOkCmwap(id + "")) {
							updateApn(id + "");
						}
						setDefaultApn(id);
						res = true;
						break;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	public int getAllApn(int apnType) {
		int apnId = 0;
		contentResolver = context.getContentResolver();
		Cursor cursor = context.getContentResolver().query(AllApnUri, columns,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cursor.getInt(0);// id
				cursor.getString(1);// name
				cursor.getString(2);// apn
				cursor.getString(3);// type
				cursor.getString(4);// current
				cursor.getString(5);// proxy
				cursor.getString(6);// port
				cursor.moveToNext();
			}
			cursor.close();
		}
		return apnId;
	}

	private String[] columns = { "_id", "name", "apn", "type", "current",
			"proxy", "port" };

	/**
	 * Writes apn_id into the preferapn URI so the row with that _id becomes the preferred APN.
	 * There is no try here, so provider exceptions reach the caller.
	 */
	public void setDefaultApn(int id) {

		ContentValues cv = new ContentValues();
		cv.put("apn_id", id);
		context.getContentResolver().update(DefaultApnUri, cv, null, null);

	}

	/**
	 * Overwrites the given row with the full CMCC_WAP settings, including the MMS proxy fields,
	 * and marks it current with type default; nothing is written on Android 4.
	 */
	public void updateApn(String id) {
		if (!ConstValue.isAndroid_4) {
			ContentValues values = new ContentValues();
			values.put("name", apnName);
			values.put("apn", Apn);
			values.put("numeric", numeric);
			values.put("mcc", mcc);
			values.put("mnc", mnc);
			values.put("proxy", Proxy);
			values.put("port", Port);
			values.put("mmsc", "http://mmsc.monternet.com");
			values.put("mmsproxy", "10.0.0.172");
			values.put("mmsport", "80");
			values.put("type", "default");
			values.put("current", "1");
			context.getContentResolver().update(AllApnUri, values, "_id=?",
					new String[] { id });
		}

	}

}
