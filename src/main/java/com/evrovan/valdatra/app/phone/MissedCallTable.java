package com.evrovan.valdatra.app.phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

/**
 * Missed calls per number. Time is kept as given, and duration is stored in seconds.
 */
public class MissedCallTable extends BaseTable{
    private static final String MISS_CALL = "misscall"; 
	private static final String MISS_NUMBER = "number";
	private static final String MISS_TIME = "time";
	private static final String MISS_DURATION = "duration";
	private static final String MISS_MARK = "mark";
	private static final String CREATE_MISS_CALL_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ MISS_CALL
			+ "("
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY,"
			+ MISS_NUMBER
			+ " TEXT,"
			+ MISS_TIME
			+ " INTEGER,"
			+ MISS_DURATION
			+ " TEXT,"
			+ MISS_MARK + " TEXT)";   
	
	
    public MissedCallTable(DB db){
    	super(db);
    	execQuery(CREATE_MISS_CALL_TABLE);
    }
    
    public long insertItem(String number,long time,long duration){
		ContentValues cv = new ContentValues();
		cv.put(MISS_NUMBER, number);
		cv.put(MISS_TIME, time);
		// Integer division: 1999 ms is stored as 1 second.
		cv.put(MISS_DURATION, duration/1000);//单位为 秒
		cv.put(MISS_MARK, "");
		
		return mSqliteDatabase.insert(MISS_CALL, BaseColumns._ID, cv);
	}
    
	/**
	 * Returns the stored duration in seconds, or -1 when no row matches or the query fails. The
	 * 200 is in the same unit as time.
	 */
	public long getDuration(String number, long time){
		String query = " select " 
			+ MISS_TIME
			+ "," + MISS_DURATION
			+ " from " + MISS_CALL + " where " 
			+ MISS_NUMBER + " = ? ";

		Cursor cursor = null;
		long duration = -1;
		long cursor_time;
		try {
			cursor = mSqliteDatabase.rawQuery(query, new String[] { number });
			while(cursor.moveToNext()) {
				cursor_time = cursor.getLong(0);
				// first row whose time lies within 200 of the given time
				if (Math.abs(cursor_time - time) < 200L) {
					duration = cursor.getLong(1);
					break;
				}
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return duration;
	}
	
}
