/*
 * Stores a whitelist of phone numbers in one SQLite table. Each row holds a number, name, mark,
 * permit type, add time, a start and end time, and a remark. The constructor creates the table if
 * it does not exist, so an instance can be queried right away. Lookups match a number together
 * with a permit type, and one shared cursor converter turns rows into WhiteItem objects for both
 * single and list results. Writes use bound parameters, and updates and deletes address every row
 * carrying the given number.
 */
package com.evrovan.valdatra.framework.blacklist;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

import java.util.ArrayList;
import java.util.List;

public class WhiteList extends BaseTable implements BaseColumns {

	public static final String WHITE_LIST = "WHITELIST";
	public static final String WHITE_NUMBER = "PHONE_NUMBER";
	public static final String WHITE_NAME = "PHONE_NAME";
	public static final String WHITE_PHONE_MARK = "PHONE_MARK";
	public static final String WHITE_PERMIT_TYPE = "PERMIT_TYPE";
	public static final String WHITE_ADD_TIME = "ADD_TIME";
	
	public static final String WHITE_PERMIT_START = "START_TIME";
	public static final String WHITE_PERMIT_END = "END_TIME";
	public static final String WHITE_REMARK = "REMARK_TYPE";
	public static final String WHITE_REMARK_REGION = "REGION";
	public static final String WHITE_REMARK_NUMBER = "NUMBER";
	
	private static final String CREATE_WHITELIST = "CREATE TABLE IF NOT EXISTS " + WHITE_LIST + "("
			+ _ID + " INTEGER PRIMARY KEY,"
			+ WHITE_NUMBER + " TEXT,"
			+ WHITE_NAME + " TEXT,"
			+ WHITE_PHONE_MARK + " TEXT,"
			+ WHITE_PERMIT_TYPE + " INTEGER, "
			+ WHITE_ADD_TIME + " INTEGER, "
			+ WHITE_PERMIT_START + " INTEGER, "
			+ WHITE_PERMIT_END + " INTEGER, "
			+ WHITE_REMARK + " TEXT )";
	
	private static final String GET_WHITELIST_COUNT = "SELECT COUNT(" + _ID + ") FROM " + WHITE_LIST;
	
	/**
	 * Maps one cursor row to a WhiteItem by column name; getColumnIndexOrThrow throws if a column
	 * is missing, the add time goes into the item's data field as a long, and start and end are
	 * read as ints.
	 */
	private CursorConverter converToWhite = new CursorConverter() {
		@Override
		public Object toObject(Cursor cursor) {
			WhiteItem item = new WhiteItem();
			item.mNumber = cursor.getString(cursor.getColumnIndexOrThrow(WHITE_NUMBER));
			item.mName = cursor.getString(cursor.getColumnIndexOrThrow(WHITE_NAME));
			item.mPhoneMark = cursor.getString(cursor.getColumnIndexOrThrow(WHITE_PHONE_MARK));
			item.mBlockedType = cursor.getInt(cursor.getColumnIndexOrThrow(WHITE_PERMIT_TYPE));
			item.data = cursor.getLong(cursor.getColumnIndexOrThrow(WHITE_ADD_TIME));
			item.mStart = cursor.getInt(cursor.getColumnIndexOrThrow(WHITE_PERMIT_START));
			item.mEnd = cursor.getInt(cursor.getColumnIndexOrThrow(WHITE_PERMIT_END));
			item.mark = cursor.getString(cursor.getColumnIndexOrThrow(WHITE_REMARK));
			return item;
		}
	};

	public WhiteList(DB db) {
		super(db);
		createTable();
	}
	
    public void createTable(){
    	execQuery(CREATE_WHITELIST);
    }

    public int getItemCount(){
    	return super.getItemCount(GET_WHITELIST_COUNT);
    }
    
	/**
	 * Returns the first matching row or null. The number is escaped into a quoted literal, and
	 * String.valueOf turns a null number into the text null, which is then matched literally. For
	 * example, query("555", 1) finds a row for 555 whose permit type is 1 or 3.
	 */
	public WhiteItem query(String sNumber, int type) {
		
		// permit type 3 matches any requested type
		final String QUERY = String.format("SELECT * FROM %s WHERE %s=%s AND (%s=%d OR %s=%d) ", WHITE_LIST,
				WHITE_NUMBER, DatabaseUtils.sqlEscapeString(String.valueOf(sNumber)), WHITE_PERMIT_TYPE, 3, WHITE_PERMIT_TYPE, type);
		
		Object result = singleResultFromQuery(QUERY, converToWhite);
		return result == null? null : ((WhiteItem) result);
		
	}

	public boolean hasItem(String sNumber, int type) {
		WhiteItem item = query(sNumber,type);
		return (item != null);
	}

	public void insertItem(String sNumber, String sName, String sphoneMark, int iPermit_type, String sRemark) throws Exception {
		query(sNumber, 3);
		// Insertion is skipped only when a row with permit type 3 already exists for the number,
		// so a number stored under another type can gain a second row.
		if(!hasItem(sNumber, 3)){
			insert(sNumber, sName, sphoneMark, iPermit_type, sRemark);
		}
	}
	
	private void insert(String sNumber, String sName, String sphoneMark, int iPermit_type, String sRemark) {

		final String INST = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", WHITE_LIST,
				WHITE_NUMBER, WHITE_NAME, WHITE_PHONE_MARK, WHITE_PERMIT_TYPE, WHITE_ADD_TIME, WHITE_PERMIT_START, WHITE_PERMIT_END, WHITE_REMARK);
		
		// The add time is the current time in milliseconds, and the permit window starts as 0 to
		// 0.
		execQuery(INST, new Object[] {	sNumber, sName, sphoneMark, iPermit_type, System.currentTimeMillis(), 0, 0, sRemark });
	}
	
	/**
	 * Removes every row with this number, whatever its permit type.
	 */
	public void deleteItem(String number) {
		final String sql = String.format("DELETE FROM %s WHERE %s=?", WHITE_LIST, WHITE_NUMBER);
		execQuery(sql, new Object[] { number });
	}
	
	/**
	 * Returns all rows in no set order, or an empty list when the table is empty.
	 */
	public List<WhiteItem> getPermitNumber(){
		final String SELECT = String.format("SELECT * FROM %s", WHITE_LIST);
		List<WhiteItem> list = new ArrayList<WhiteItem>();
		resultListFromQuery(SELECT, list, converToWhite);
		return list;
	}

	/**
	 * Sets the permit type on all rows with this number; nothing changes if none match.
	 */
	public void updataBlockType(String number, int blockType) {
		final String UPDATETYPE = String.format("UPDATE %s SET %s=? WHERE %s=?", WHITE_LIST, WHITE_PERMIT_TYPE, 
				                                  WHITE_NUMBER);
		
		execQuery(UPDATETYPE, new Object[] { blockType, number });
	}

	public void updataWhitePhoneMark(String number, String phoneMark) {
		final String UPDATEMARK = String.format("UPDATE %s SET %s=? WHERE %s=?", WHITE_LIST, WHITE_PHONE_MARK, 
								  WHITE_NUMBER);
		execQuery(UPDATEMARK, new Object[] { phoneMark, number });
	}
}
