/*
 * Keeps one set of imei, imsi and token values in the "tokeninfo" table of "tokenstore.db".
 * addUserInfo clears the table before inserting, so it holds at most one row after each call.
 * readInfo returns that row's three values, or null when the table is empty. Each public method
 * opens the writable database and closes it in finally.
 */
package com.chinamobile.contacts.im.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.contacts.im.utils.LogUtils;

public class SaveToken extends SQLiteOpenHelper {

	private static final String DataBaseName = "tokenstore.db";

	private static final int version = 1;

	private String sql = "CREATE TABLE IF NOT EXISTS tokeninfo(ID INTEGER PRIMARY KEY autoincrement, imei text,imsi text,token text)";
	
	private SQLiteDatabase db = null;

	public SaveToken(Context context) {
		super(context, DataBaseName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Clears the rows instead of dropping the table. The IF NOT EXISTS in the create statement
		// then leaves the existing table in place.
		db.delete("tokeninfo", null, null);
		onCreate(db);
	}

	/**
	 * Clears the table twice, through deleteUserInfo and then directly, before inserting a single
	 * new row.
	 */
	public void addUserInfo(String imei, String imsi, String token) {
		try {
			this.deleteUserInfo();
			db = this.getWritableDatabase();
			sql = "delete from tokeninfo";
			db.execSQL(sql);
			sql = "insert into tokeninfo values(null,?,?,?)";
			db.execSQL(sql, new Object[] { imei, imsi, token });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Reads the first row of the query. Columns 1 to 3 are imei, imsi and token, because column 0
	 * is the id and is not returned. The result is null when there is no row or when an error is
	 * caught.
	 */
	public String[] readInfo() {
		String user[] = null;
		try {
			LogUtils.w("readUserToken","#readSuccess");
			db = this.getWritableDatabase();
			Cursor cur = db.query("tokeninfo", new String[] { "id", "imei",
					"imsi", "token" }, null, null, null, null, null);
			cur.moveToFirst();
			if (cur.getCount() > 0) {
				user = new String[3];
				user[0] = cur.getString(1);
				user[1] = cur.getString(2);
				user[2] = cur.getString(3);
				cur.moveToNext();
				cur.close();
			} else {
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return user;
	}

	/**
	 * Removes every row.
	 */
	public void deleteUserInfo(){
		try {
			db = this.getWritableDatabase();
			sql = "delete from tokeninfo";
			db.execSQL(sql);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	db.close();
	    }
	}

}
