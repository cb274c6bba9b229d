/*
 * Process-wide singleton that owns the private SQLite file hmtsdk.db, which holds the keyword,
 * usermark and count tables. init must run before anything else: it opens the file, wraps it in a
 * CountTable and brings the schema up to version 2. The counter methods forward to CountTable.
 * onSendSuccess parses a report string in the getSendContent format and subtracts the reported
 * amounts. The remaining methods read and write one mark per phone number and a list of distinct
 * keywords.
 */
package com.evrovan.hmt.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMTDatabase {
	public final static String CREATE_KEYWORD = "CREATE TABLE IF NOT EXISTS keyword(_id INTEGER PRIMARY KEY,key TEXT)";
	public final static String CREATE_USERMARK = "CREATE TABLE IF NOT EXISTS usermark(_id INTEGER PRIMARY KEY,number TEXT,mark TEXT)";
	private final static String DATABASE_NAME = "hmtsdk.db";
	public final static String KEYWORD = "keyword";
	public final static String KEYWORD_KEY = "key";
	public final static String USERMARK = "usermark";
	public final static String USERMARK_MARK = "mark";
	public final static String USERMARK_NUMBER = "number";
	public final static String _ID = "_id";

	private static HMTDatabase instance = null;
	private SQLiteDatabase mDatabase = null;

	private CountTable mCountTable = null;

	public static HMTDatabase getInstance() {
		if (instance == null) {
			instance = new HMTDatabase();
		}
		return instance;
	}

	public void init(Context context) {
		try {
			// If opening throws, mDatabase and mCountTable keep their earlier values, which are
			// null on the first call.
			mDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			mCountTable = new CountTable(mDatabase);
			checkversoin();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void checkversoin() {
		int version = mDatabase.getVersion();
		// The cases fall through on purpose. Version 0 creates the version-0 tables and then the
		// version-1 table, seeds the counters and sets version 2. Version 1 skips only the first
		// step. Version 2 or any other value matches no case, so nothing runs.
		switch (version) {
			case 0:
				createTablesV0();
			case 1:
				createTablesV1();
				// Seeding happens only during this upgrade pass, so reopening a version-2 database
				// does not add duplicate counter rows.
				insertCountItem();
				mDatabase.setVersion(2);
		}
	}

	private void insertCountItem() {
		mCountTable.insertCountItem();
	}

	public void addCallCount() {
		mCountTable.addCount(CountTable.C_Call);
	}

	public void addHitLocalCount() {
		mCountTable.addCount(CountTable.C_Hit_Local);
	}

	public void addHitNetCount() {
		mCountTable.addCount(CountTable.C_Hit_Net);
	}

	public String getSendContent() {
		return mCountTable.getSendContent();
	}

	public void onSendSuccess(String ans) {
		if (!TextUtils.isEmpty(ans)) {
			// Expects exactly three parts, "all=N&loc=N&net=N", in that order. For example,
			// "all=31&loc=4&net=2" subtracts 31, 4 and 2. Any other number of parts is ignored.
			String temp[] = ans.split("&");
			if (temp.length == 3) {
				int call_count = getCount("all=", temp[0]);
				mCountTable.deleteCount(CountTable.C_Call, call_count);
				int local_count = getCount("loc=", temp[1]);
				mCountTable.deleteCount(CountTable.C_Hit_Local, local_count);
				int net_count = getCount("net=", temp[2]);
				mCountTable.deleteCount(CountTable.C_Hit_Net, net_count);
			}
		}
	}

	private int getCount(String dis, String cur) {
		// Drops as many leading characters as the prefix is long without checking their text. A
		// non-numeric remainder makes parseInt throw NumberFormatException, which is not caught
		// here.
		String temp = cur.substring(dis.length(), cur.length());
		return Integer.parseInt(temp);
	}

	/**
	 * ver = 1
	 */
	private void createTablesV1() {
		try {
			mDatabase.beginTransaction();
			mDatabase.execSQL(CountTable.CREATE_COUNT_TABLE);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ver = 0
	 */
	private void createTablesV0() {
		try {
			mDatabase.beginTransaction();
			mDatabase.execSQL(CREATE_KEYWORD);
			mDatabase.execSQL(CREATE_USERMARK);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 包括插入和更新
	public boolean insertMark(String num, String mark) {
		boolean bsuccess = true;
		// getUserMark returns null both for an unknown number and after a query error; either case
		// leads to the insert branch.
		String oldMark = getUserMark(num);
		// A stored mark, even an empty one, means the number has a row, so that row is rewritten
		// in place; otherwise a new row is inserted. Only a failed insert returns false.
		if (oldMark != null) {
			// 已经包含了此号码
			updateMark(num, mark);
		} else {
			try {
				ContentValues cv = new ContentValues();
				cv.put(USERMARK_NUMBER, num);
				cv.put(USERMARK_MARK, mark);
				mDatabase.insert(USERMARK, _ID, cv);
			} catch (SQLiteException e) {
				bsuccess = false;
			}
		}
		return bsuccess;
	}

	public Map<String, String> getAllUserMark() {
		try {
			String[] positions = { USERMARK_NUMBER, USERMARK_MARK };
			Cursor cur = mDatabase.query(USERMARK, positions, null, null, null, null, null);
			if (cur != null) {
				// An empty table yields null rather than an empty map, so callers must check for
				// null.
				if (cur.getCount() == 0) {
					cur.close();
					return null;
				}
				Map<String, String> map = new HashMap<String, String>();
				while (cur.moveToNext()) {
					// If a number appears in several rows, the later row's mark replaces the
					// earlier one in the map.
					map.put(cur.getString(0), cur.getString(1));
				}
				cur.close();
				cur = null;
				return map;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public String getUserMark(String num) {
		String umark = null;
		try {
			String[] positions = { USERMARK_MARK };
			Cursor cur = mDatabase.query(USERMARK, positions, (USERMARK_NUMBER + " = ?"), new String[] { String.valueOf(num) }, null, null, null);
			if (cur != null) {
				// Only the first row for the number is read.
				if (cur.moveToPosition(0)) {
					umark = cur.getString(0);
				}
				cur.close();
				cur = null;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return umark;
	}

	private void updateMark(String num, String mark) {
		ContentValues cv = new ContentValues();
		cv.put(USERMARK_NUMBER, num);
		cv.put(USERMARK_MARK, mark);
		try {
			mDatabase.update(USERMARK, cv, (USERMARK_NUMBER + " = ?"), new String[] { String.valueOf(num) });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public boolean deleteMark(String num) {
		// Returns false only when init never opened a database. A SQLiteException from the delete
		// is rethrown to the caller.
		if (null == mDatabase) {
			return false;
		}
		String sql = "delete from " + USERMARK + " where number = ?";
		try {
			mDatabase.execSQL(sql, new Object[] { String.valueOf(num) });
		} catch (SQLiteException e) {
			throw e;
		}
		return true;
	}

	public void addKeyWord(String key) {
		// Checking first keeps each key to one row. The insert is outside any try, so a
		// SQLiteException reaches the caller.
		if (!isExistKey(key)) {
			ContentValues cv = new ContentValues();
			cv.put(KEYWORD_KEY, key);
			mDatabase.insert(KEYWORD, _ID, cv);
		}

	}

	public void deleteKeyWord(String key) {
		if (mDatabase == null)
			return;
		try {
			mDatabase.delete(KEYWORD, KEYWORD_KEY + " = ?", new String[] { key });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private boolean isExistKey(String key) {
		Cursor cr = mDatabase.query(KEYWORD, new String[] { KEYWORD_KEY }, KEYWORD_KEY + " = ?", new String[] { key }, null, null, null);
		boolean flag = false;
		if (cr == null)
			return flag;
		// A match in one or more rows counts as existing.
		if (cr.getCount() > 0) {
			flag = true;
		}
		cr.close();
		cr = null;
		return flag;
	}

	public List<String> getAllKeyWord() {
		Cursor cr = mDatabase.query(KEYWORD, new String[] { KEYWORD_KEY }, null, null, null, null, null);
		List<String> keys = null;
		if (cr != null) {
			int count = cr.getCount();
			// An empty table yields null rather than an empty list, as in getAllUserMark.
			if (count == 0) {
				cr.close();
				return keys;
			}
			keys = new ArrayList<String>();
			while (cr.moveToNext()) {
				keys.add(cr.getString(0));
			}
			cr.close();
			cr = null;
		}
		return keys;
	}
}
