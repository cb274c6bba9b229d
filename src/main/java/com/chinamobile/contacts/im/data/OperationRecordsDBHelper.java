/*
 * Stores a log of user actions in "operation_record.db", one row per action with its date, time
 * and action code. Each row is stamped with the user name logged in at insert time.
 * getOperationDataList reads only the current user's rows, newest first. The static helpers share
 * one lazily made helper instance through getDatabase. A schema version change drops and recreates
 * the table, which erases all stored records.
 */
package com.chinamobile.contacts.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.bean.OperationRecord;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.LoginInfoSP;

import java.util.ArrayList;

/**
 * 本地sqlite数据库操作记录的sqlite数据库助手类
 */
public class OperationRecordsDBHelper extends SQLiteOpenHelper {
    /**
     * Table and column names. _ID comes from BaseColumns and serves as the autoincrement key that
     * orders the results.
     */
    public static final class OperationRecordsDatabase implements BaseColumns {
        private OperationRecordsDatabase() {
		}

		public static final String TABLE_NAME = "operation_record_data";//表名称
		public static final String USERNAME = "username";
		public static final String DATE = "date";
		public static final String TIME = "time";
		public static final String ACTION = "action";
    }
	public static final int STATUS_CODE_FAIL = 0;//插入数据失败
    public static final int STATUS_CODE_SUCCEED = 1;//插入数据成功
    public static final int STATUS_CODE_EXIST = 2;//该缓存的记录已存在
	
    private static final String DATABASE_NAME = "operation_record.db";

    private static final int DATABASE_VERSION = 3;

    private static OperationRecordsDBHelper instance;

    private static SQLiteDatabase mDatabase;

    private static final String TAG = "OperationRecordsDBHelper";

    public OperationRecordsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static OperationRecordsDBHelper getInstance() {
        if (instance == null) {
        	instance = new OperationRecordsDBHelper(
                    App.getAppContext());
        }
        return instance;
    }

    /**
     * Synchronized, so only one thread at a time can reach the lazy getInstance call through this
     * method.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        return mDatabase != null ? mDatabase : getInstance()
                .getReadableDatabase();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + OperationRecordsDatabase.TABLE_NAME
                + "(" + OperationRecordsDatabase._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + OperationRecordsDatabase.USERNAME + " TEXT,"
                + OperationRecordsDatabase.DATE + " TEXT,"
                + OperationRecordsDatabase.TIME + " TEXT,"
                + OperationRecordsDatabase.ACTION + " INTEGER" + ");");
    }

    /**
     * No migration: the old table and its rows are dropped, then onCreate builds an empty one.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "
                + OperationRecordsDatabase.TABLE_NAME);
        onCreate(db);
    }
    
    /**
     * 向数据库中插入数据
     * 
     * @param operationRecord
     */
    public static int insertOperationData(OperationRecord operationRecord) {
        long ret = 0;
        ContentValues values = new ContentValues();
        values.put(OperationRecordsDatabase.USERNAME, LoginInfoSP.getUserName(App.getAppContext()));
        values.put(OperationRecordsDatabase.DATE, operationRecord.getDate());
        values.put(OperationRecordsDatabase.TIME, operationRecord.getTime());
        values.put(OperationRecordsDatabase.ACTION, operationRecord.getOperation());
        ret = getDatabase().insert(OperationRecordsDatabase.TABLE_NAME, null, values);
        // A row id of 0 or less (-1 on error) maps to STATUS_CODE_FAIL, and any other value maps to STATUS_CODE_SUCCEED.
        if(ret <= 0){
        	return STATUS_CODE_FAIL;
        }else{
        	return STATUS_CODE_SUCCEED;
        }
    }
    
    /**
     * 从数据库中获取当前用户的数据
     */
    public static ArrayList<OperationRecord> getOperationDataList() {
        Cursor cur = null;
        String col = null;
        ArrayList<OperationRecord> OperationDataList = new ArrayList<OperationRecord>();
        try {
            // Sorting by _ID descending returns the most recently inserted records first.
            String sortOrder = OperationRecordsDatabase._ID + " DESC";
            cur = getDatabase().query(OperationRecordsDatabase.TABLE_NAME, null,
                    null, null, null, null, sortOrder);
            while (cur.moveToNext()) {
            	col = cur.getString(cur.getColumnIndex(OperationRecordsDatabase.USERNAME));
            	// Rows are filtered in Java, not in the query. A row with a null user name, or one
            	// that belongs to another user, is skipped.
            	if(col != null){
            		if (col.equals(LoginInfoSP.getUserName(App.getAppContext()))){
                		OperationRecord operationRecord = new OperationRecord();
                		operationRecord.setDate(cur.getString(cur.getColumnIndex(OperationRecordsDatabase.DATE)));
                		operationRecord.setTime(cur.getString(cur.getColumnIndex(OperationRecordsDatabase.TIME)));
                		operationRecord.setOperation(cur.getInt(cur.getColumnIndex(OperationRecordsDatabase.ACTION)));
                		OperationDataList.add(operationRecord);
                	}
            	}
                
            }
        } catch (Exception e) {
        	LogUtils.d(TAG, "getOperationDataList:" + e.getMessage());
        } finally {
            ApplicationUtils.closeCursor(cur);
        }
        return OperationDataList;
    }
}
