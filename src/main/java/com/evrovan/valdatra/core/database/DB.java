package com.evrovan.valdatra.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open database with the version the app wants and the version the file had when it was
 * opened (0 for a new file). Subclasses stamp the new version after this constructor.
 */
public class DB {
	private final SQLiteDatabase mDataBase;
	private final int mCurrentVersion;
	private final int mPreviousVersion;

	public DB(SQLiteDatabase db, int version) {
		mDataBase = db;
		mCurrentVersion = version;
		mPreviousVersion = db == null ? 0 : db.getVersion();
	}

	public SQLiteDatabase getDataBase() {
		return mDataBase;
	}

	public int getCurrentVersion() {
		return mCurrentVersion;
	}

	public int getPreviousVersion() {
		return mPreviousVersion;
	}
}
