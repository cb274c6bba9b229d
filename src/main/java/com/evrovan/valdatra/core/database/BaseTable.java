package com.evrovan.valdatra.core.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Base of the app's tables: SQL helpers over the shared database. SQL errors are logged, never
 * thrown.
 */
public class BaseTable {

	public interface CursorConverter {
		Object toObject(Cursor cursor);
	}

	/** Returns true to stop at this row. */
	public interface CursorProcessor {
		boolean process(Cursor cursor, Object arg1, Object arg2);
	}

	protected SQLiteDatabase mSqliteDatabase;

	public BaseTable(DB db) {
		mSqliteDatabase = db.getDataBase();
	}

	protected void execQuery(String sql) {
		try {
			mSqliteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void execQuery(String sql, Object[] bindArgs) {
		try {
			mSqliteDatabase.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands each row of the query to the processor until it returns true; returns the number of
	 * rows handed over.
	 */
	protected int execQuery(String sql, CursorProcessor processor, Object arg1, Object arg2) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = mSqliteDatabase.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				count++;
				if (processor.process(cursor, arg1, arg2)) {
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return count;
	}

	/** The first row converted, or null when there is none. */
	protected Object singleResultFromQuery(String sql, CursorConverter converter) {
		Object result = null;
		Cursor cursor = null;
		try {
			cursor = mSqliteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = converter.toObject(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return result;
	}

	/** Adds every row, converted, to result; null conversions are skipped. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void resultListFromQuery(String sql, List result, CursorConverter converter) {
		Cursor cursor = null;
		try {
			cursor = mSqliteDatabase.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				Object o = converter.toObject(cursor);
				if (o != null) {
					result.add(o);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
	}

	/** The first column of the first row as int, or defValue. */
	protected int intFromQuery(String sql, int defValue) {
		int result = defValue;
		Cursor cursor = null;
		try {
			cursor = mSqliteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				result = cursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return result;
	}

	protected int intFromQuery(String sql) {
		return intFromQuery(sql, 0);
	}

	/** The first column of the first row as text, or null. */
	protected String stringFromQuery(String sql) {
		String result = null;
		Cursor cursor = null;
		try {
			cursor = mSqliteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return result;
	}

	/** Runs a COUNT query and returns its value (0 on error). */
	public int getItemCount(String countSql) {
		return intFromQuery(countSql, 0);
	}

	private static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
