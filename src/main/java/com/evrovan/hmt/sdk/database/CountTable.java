/*
 * Keeps three named counters (calls, local hits and network hits) as rows of the count table in a
 * database the caller supplies. Rows must first be seeded by insertCountItem, because addCount,
 * clearCount and deleteCount only update rows that already exist. getSendContent builds a report
 * string once the call counter passes 30. deleteCount then subtracts reported amounts, floored at
 * zero.
 */
package com.evrovan.hmt.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class CountTable {
	public final static String C_Call = "call";
	public final static String C_Hit_Local = "hit_local";
	public final static String C_Hit_Net = "hit_net";

	public final static String COUNT_TABLE = "count";
	public final static String COUNT_TABLE_NAME = "name";
	public final static String COUNT_TABLE_NUMBER = "number";

	private SQLiteDatabase mDatabase = null;

	public final static String CREATE_COUNT_TABLE = "CREATE TABLE IF NOT EXISTS count(_id INTEGER PRIMARY KEY,name TEXT,number INTEGER)";

	public CountTable(SQLiteDatabase db) {
		mDatabase = db;
	}

	public void insertCountItem() {
		insertItem(C_Call);
		insertItem(C_Hit_Local);
		insertItem(C_Hit_Net);
	}

	public void addCount(String name) {
		// getItemCount returns -1 when the row is missing or the query fails, so an unseeded
		// counter is never created or changed here.
		int newcount = getItemCount(name);
		if (newcount != -1) {
			newcount = newcount + 1;
			setItemCount(name, newcount);
		}
	}

	private void setItemCount(String name, int newcount) {
		ContentValues cv = new ContentValues();
		cv.put(COUNT_TABLE_NAME, name);
		cv.put(COUNT_TABLE_NUMBER, newcount);
		try {
			// The update matches every row with this name and silently changes nothing when there
			// is none.
			mDatabase.update(COUNT_TABLE, cv, (COUNT_TABLE_NAME + " = ?"), new String[] { String.valueOf(name) });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public void clearCount() {
		setItemCount(C_Call, 0);
		setItemCount(C_Hit_Local, 0);
		setItemCount(C_Hit_Net, 0);
	}

	private boolean isNeedSend() {
		// 超过30次就发送
		int othernum = getItemCount(C_Call);
		// Strictly greater: a count of 30 gives false, 31 gives true.
		return othernum > 30;
	}

	public String getSendContent() {
		if (!isNeedSend()) {
			return null;
		}
		// Example result: "all=31&loc=4&net=2". A missing row would show as -1.
		StringBuffer sb = new StringBuffer();
		sb.append("all=");
		sb.append(getItemCount(C_Call) + "&");
		sb.append("loc=");
		sb.append(getItemCount(C_Hit_Local) + "&");
		sb.append("net=");
		sb.append(getItemCount(C_Hit_Net));
		return sb.toString();
	}

	public int getItemCount(String name) {
		int count = -1;
		try {
			String[] positions = { COUNT_TABLE_NUMBER };
			Cursor cur = mDatabase.query(COUNT_TABLE, positions, (COUNT_TABLE_NAME + " = ?"), new String[] { String.valueOf(name) }, null, null, null);
			if (cur != null) {
				// Only the first matching row is read, even if insertItem ran twice for the same
				// name.
				if (cur.moveToPosition(0)) {
					count = cur.getInt(0);
				}
				cur.close();
				cur = null;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return count;
	}

	public void insertItem(String name) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(COUNT_TABLE_NAME, name);
			cv.put(COUNT_TABLE_NUMBER, 0);
			mDatabase.insert(COUNT_TABLE, "_id", cv);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public void deleteCount(String name, int number) {
		int before = getItemCount(name);
		// Example: before 40 and number 31 gives 9; number 50 gives 0 rather than -10.
		int newCount = Math.max(0, before - number);
		setItemCount(name, newCount);
	}
}
