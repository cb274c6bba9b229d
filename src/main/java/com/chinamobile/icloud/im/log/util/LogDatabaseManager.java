package com.chinamobile.icloud.im.log.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.chinamobile.icloud.im.log.mode.LogEntity;

/**
 * Local SQLite store of the client's log records (database icloud_log.db, table log).
 */
public class LogDatabaseManager extends SQLiteOpenHelper {
    private static final String TAG = "LogDatabaseManager";
    private static final String DATABASE_NAME = "icloud_log.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "log";

    private static LogDatabaseManager sInstance;

    private LogDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new LogDatabaseManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    public static LogDatabaseManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("LogDatabaseManager.init(Context) not called");
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " operate_type TEXT, erro_code TEXT, mode_type TEXT, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the record with the current time; a failure is only logged. */
    public synchronized void insert(LogEntity entity) {
        ContentValues values = new ContentValues();
        values.put("operate_type", entity.getOperate_type());
        values.put("erro_code", entity.getErro_code());
        values.put("mode_type", entity.getMode_type());
        values.put("create_time", System.currentTimeMillis());
        try {
            getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            Log.w(TAG, "insert failed: " + e.getMessage());
        }
    }
}
