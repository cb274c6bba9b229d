/*
 * Stores integer options in a SQLite table, one flag per option name, through the database handle
 * inherited from BaseTable. The constructor creates the table if it is absent, so the table exists
 * before any read or write. setValue acts as an upsert: it looks the option up, then updates the
 * existing row or inserts a new one.
 */
package com.evrovan.valdatra.app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

public class SettingTable extends BaseTable implements ISettingCache,BaseColumns {
	public static final String SETTING = "setting";
	public static final String SETTING_OPTION = "option";
	public static final String SETTING_FLAG = "flag";
	public static final String SETTING_MARK = "mark";
	
	
	public static final String CREATE_SETTING_TABLE = "CREATE TABLE IF NOT EXISTS " + SETTING +
	"(" + _ID + " INTEGER PRIMARY KEY," +
	SETTING_OPTION +  " TEXT," +
	SETTING_FLAG + " INTEGER," +
	SETTING_MARK + " TEXT)";
	
	
	public SettingTable(DB database){
		super(database);
		execQuery(CREATE_SETTING_TABLE);
	}
	
	
	
	public int getOptionValue(String option, int defaultValue){
		int result = defaultValue;
		Cursor cur = null;
		
		try {
			// Runs a distinct query matching the option name, and only the first row's flag is
			// read.
			cur = mSqliteDatabase.query(true, SETTING,new String[]{SETTING_FLAG}, SETTING_OPTION + " = ?", new String[]{option}, null, null, null, null);
			if(cur != null&&cur.moveToPosition(0)){
				result = cur.getInt(0);
			}
		} catch (Exception e) {
			// Any query failure yields the default instead of propagating.
			result = defaultValue;
		}finally{
			if(cur != null&&!cur.isClosed()){
				cur.close();
			}
		}
		
		return result;
	
	}
	
	private void updateOption(String option, int value) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(SETTING_FLAG,value);
			
			String where = SETTING_OPTION + " = ?";
			// Updates every row that carries this option name.
			mSqliteDatabase.update(SETTING, cv, where, new String[]{option});
		} catch (Exception e) {
		}
	}
	
	
	public void setValue(String option, int value ){
		// Integer.MIN_VALUE serves as the absent marker, so an option whose stored flag equals it
		// is read as missing and takes the insert branch.
		int oldValue = getOptionValue(option,Integer.MIN_VALUE);
		if(oldValue != Integer.MIN_VALUE){
			updateOption(option,value);
		}else{
			insertSetting(option,value);
		}
	}
	
	
	private void insertSetting(String option, int value){
		ContentValues ctv = new ContentValues();
		
		ctv.put(SETTING_OPTION, option);
		ctv.put(SETTING_FLAG, value);
		ctv.put(SETTING_MARK, "");
		
		mSqliteDatabase.insert(SETTING, _ID, ctv);
	}
}
