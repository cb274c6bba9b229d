/*
 * Stores normalized numbers in the SQLite table poped_mark_number, created on construction if
 * missing. insertPopedNum adds a number only if it is absent. When the row count has reached
 * maxSize, the whole table is emptied first.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

class PopMarkTable extends BaseTable {

	private static final String SQL_CREATE_MARK_POPED_NUM_TABLE = "CREATE TABLE IF NOT EXISTS poped_mark_number(phone_number TEXT PRIMARY KEY)";
	private static final String SQL_DELETE_ALL = "delete from poped_mark_number";
	private static final String SQL_QUERY_COUNT = "select count(*) from poped_mark_number";
	private static final String MARK_POPED_NUM_TABLE = "poped_mark_number";
	private static final String NUMBER = "phone_number";
	private int mMaxSize;

	public PopMarkTable(DB db, int maxSize) {
		super(db);
		createTable();
		mMaxSize = maxSize;
	}

	private void createTable() {
		execQuery(SQL_CREATE_MARK_POPED_NUM_TABLE);
	}

	/**
	 * With maxSize 3 and three stored numbers, inserting a fourth first empties the table, leaving
	 * only the new number.
	 */
	public void insertPopedNum(String normalizedNumber) {
		deleteIfNeed();
		if (!isExist(normalizedNumber)) {
			try {
				ContentValues cv = new ContentValues();
				cv.put(NUMBER, normalizedNumber);
				mSqliteDatabase.insert(MARK_POPED_NUM_TABLE, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the lookup yields any row; a query error is logged and the method returns
	 * false.
	 */
	public boolean isExist(String normalizedNumber) {
		boolean bExist = false;
		Cursor cur = null;
		try {
			cur = mSqliteDatabase.query(MARK_POPED_NUM_TABLE,
					new String[] {NUMBER}, NUMBER + "=?",
					new String[] {String.valueOf(normalizedNumber)}, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				bExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		return bExist;
	}

	private void deleteIfNeed() {
		// Query failures make intFromQuery use 0 here, so a clear is then skipped unless maxSize
		// is 0 or less.
		if (intFromQuery(SQL_QUERY_COUNT, 0) >= mMaxSize) {
			try {
				mSqliteDatabase.execSQL(SQL_DELETE_ALL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
