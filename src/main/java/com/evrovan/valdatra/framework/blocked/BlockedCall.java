/*
 * Keeps a log of blocked calls in one SQLite table and answers counts, lists and deletes over it.
 * The constructor creates the table when absent. Each insert looks up the caller's region code
 * through the phone number parser service. A new flag of 1 marks entries not yet seen until
 * clearNewFlag resets them to 0. Several methods splice a raw SQL condition string into the
 * statement, such as those built by BlockedCallCacheService, so callers must pass a valid
 * condition. One cursor converter reads rows back into BlockedCallItem objects.
 */
package com.evrovan.valdatra.framework.blocked;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;

import java.util.ArrayList;

class BlockedCall extends BaseTable implements BaseColumns {

	private static final String BLOCKED_CALL = "blocked_call";
	
	static final String BLOCKED_CALL_NUMBER = "phone_number";
	
	static final String BLOCKED_CALL_REGION_CODE = "region_code";
	
	private static final String BLOCKED_CALL_NAME = "phone_name";
	
	private static final String BLOCKED_CALL_DATE = "date";

	private static final String BLOCKED_RING_TIME = "ring_time";
	
	private static final String BLOCKED_CALL_NEW_FLAG = "new_flag";
	private static final String BLOCKED_CALL_REMARK = "remark";
	
	private static final String CREATE_BLOCKED_CALL = "CREATE TABLE IF NOT EXISTS "+ BLOCKED_CALL + "(" 
		+  _ID + " INTEGER PRIMARY KEY," 
		+ BLOCKED_CALL_NUMBER + " TEXT,"
		+ BLOCKED_CALL_NAME + " TEXT," 
		+ BLOCKED_CALL_DATE + " INTEGER," 
		+ BLOCKED_RING_TIME + " INTEGER," 
		+ BLOCKED_CALL_NEW_FLAG + " INTEGER,"
		+ BLOCKED_CALL_REGION_CODE + " TEXT," 
		+ BLOCKED_CALL_REMARK + " TEXT)";
	
	private static final String  BLOCKED_CALL_CLEAR_NEW_FLAG = "update blocked_call set "  +  "new_flag = 0 WHERE new_flag = 1"; 
	
	private static final String GET_BLOCKED_CALL_LIST_COUNT = "SELECT COUNT(" + _ID + ") FROM " + BLOCKED_CALL;
	
	private static final String GET_BLOCKED_CALL_LIST_COUNT_WHERE = GET_BLOCKED_CALL_LIST_COUNT + " WHERE ";
	
	private static final String GET_BLOCKED_CALL_UN_NEW_COUNT = GET_BLOCKED_CALL_LIST_COUNT + " WHERE " + 
		    BLOCKED_CALL_NEW_FLAG + " = 1";

	
	/**
	 * Fills only number, name, date, new flag and remark; ring time and region code are stored but
	 * not read back into items.
	 */
	private final CursorConverter convertToBlockedCall= new CursorConverter() {
		@Override
		public Object toObject(Cursor cursor){
			BlockedCallItem item = new BlockedCallItem();
			item.number = cursor.getString(cursor.getColumnIndexOrThrow(BLOCKED_CALL_NUMBER));
			item.name = cursor.getString(cursor.getColumnIndexOrThrow(BLOCKED_CALL_NAME));
			item.date = cursor.getLong(cursor.getColumnIndexOrThrow(BLOCKED_CALL_DATE));
			item.newFlag = cursor.getInt(cursor.getColumnIndexOrThrow(BLOCKED_CALL_NEW_FLAG));
			item.mark = cursor.getString(cursor.getColumnIndexOrThrow(BLOCKED_CALL_REMARK));
			return item;
		}
	};
	
	
	public BlockedCall(DB db) {
		super(db);
		createTable();
	}
	
	private void createTable(){
		execQuery(CREATE_BLOCKED_CALL);
	}
	
	@Override
    public int getItemCount(String sQuery){
        // A null condition counts all rows; otherwise the text follows WHERE, so passing new_flag
        // = 1 counts only unseen calls.
        return ((sQuery == null)? super.getItemCount(GET_BLOCKED_CALL_LIST_COUNT): 
        	      super.getItemCount(GET_BLOCKED_CALL_LIST_COUNT_WHERE + sQuery));
    }
	
	int getItemCount(){
		return super.getItemCount(GET_BLOCKED_CALL_LIST_COUNT);
	}

	int getNewCount(){
		return getNewCount(null);
	}
	
    int getNewCount(String where) {
		// The extra condition is joined with and, so it only narrows the set of rows whose new
		// flag is 1.
		return (where == null? intFromQuery(GET_BLOCKED_CALL_UN_NEW_COUNT): intFromQuery(String.format("%s%s%s",GET_BLOCKED_CALL_UN_NEW_COUNT, " and " , where)));
	}
    
    long getNewestblockTime() {
    	String result = stringFromQuery(String.format("SELECT %s FROM %s WHERE %s = 1 ORDER BY %s DESC",
    			BLOCKED_CALL_DATE, BLOCKED_CALL, BLOCKED_CALL_NEW_FLAG, BLOCKED_CALL_DATE));
    	// The query orders flagged rows by date descending so the newest date leads; an empty or
    	// missing result gives 0, otherwise the text is parsed as a long.
    	return TextUtils.isEmpty(result)? 0 : Long.parseLong(result);
    }
    
	void insertItem(String sNumber, String sName, long date, long ringtime, String mark, int newFlag) {
		final String INSRT = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?)", 
				BLOCKED_CALL, BLOCKED_CALL_NUMBER, BLOCKED_CALL_NAME, BLOCKED_CALL_DATE,
				BLOCKED_RING_TIME, BLOCKED_CALL_NEW_FLAG, BLOCKED_CALL_REMARK, BLOCKED_CALL_REGION_CODE);
		
		
		// The region code is derived from the number at insert time, so ValdatraSystem's current
		// instance must already offer an IPhoneNumberParser service. The value order must stay
		// aligned with the column list, with remark before region code.
		execQuery(INSRT, new Object[] {
				sNumber, sName, date,ringtime, newFlag, mark,
				ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class).parse(sNumber).getRegionCode()
		});
	}
    
    void clearNewFlag(){
    	execQuery(BLOCKED_CALL_CLEAR_NEW_FLAG);
    }
    
    void deleteItem(BlockedCallItem item){
    	// Matches both number and exact date, so every row sharing that pair is removed; the date
    	// is written into the SQL as a literal while the number is bound.
    	final String DEL = String.format("DELETE FROM %s WHERE %s=? AND %s=%s", 
				BLOCKED_CALL, BLOCKED_CALL_NUMBER, BLOCKED_CALL_DATE, String.valueOf(item.date));
		
    	execQuery(DEL, new Object[] { item.number });
    }
    
    ArrayList<BlockedCallItem> getAllItem(String where) {
		// An empty or null condition lists all rows; either way the newest date comes first.
		final String SELECT_QUERY = String.format("SELECT * FROM %s%s ORDER BY %s DESC", BLOCKED_CALL,
				TextUtils.isEmpty(where) ? "" : " WHERE " + where, BLOCKED_CALL_DATE);
		ArrayList<BlockedCallItem> result = new ArrayList<BlockedCallItem>();
		resultListFromQuery(SELECT_QUERY, result, convertToBlockedCall);
		return result;
	}
	
	 void clearList(String where){
		// With no condition, every row in the table is deleted.
		if(TextUtils.isEmpty(where)){
			final String CLEAR = String.format("DELETE FROM %s", BLOCKED_CALL);
			execQuery(CLEAR);
		}else{
			final String CLEAR = String.format("DELETE FROM %s WHERE %s", BLOCKED_CALL, where);
			execQuery(CLEAR);
		}
	}

}
