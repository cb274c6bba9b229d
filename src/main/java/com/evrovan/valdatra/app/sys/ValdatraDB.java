package com.evrovan.valdatra.app.sys;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.valdatra.core.database.DB;

public final class ValdatraDB extends DB {
	/* Name of the database file */
	private static final String DATABASE_NAME = "valdatra.db";

	/**
	 * Opens or creates valdatra.db in the app's private mode (0).
	 */
	public ValdatraDB(Context context, int version) {
		super(context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null), version);
		updateCurrentDBVersion();
	}

	/**
	 * Stamps the database with the current version on every construction.
	 */
	private void updateCurrentDBVersion() {
		SQLiteDatabase db = getDataBase();
		if (db != null) {
			db.setVersion(getCurrentVersion());
		}
	}
}
