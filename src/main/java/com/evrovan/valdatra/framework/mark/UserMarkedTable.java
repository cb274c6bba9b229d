/*
 * Stores one row per phone number in the markphone table, with its tag, a marked or unmark state
 * string, a mark time and an integer mark type. Rows are turned into MarkItem objects through a
 * shared cursor converter. The constructor creates or upgrades the table from the previous
 * database version before any query runs. Writes go through genContentValues, which stamps the
 * current time. Lookups and deletes by number build their SQL text with escapeQuote applied to the
 * number.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

import java.util.ArrayList;

class UserMarkedTable extends BaseTable {
    private static final String MARK_TABLE = "markphone";
    private static final String MARK_NUMBER = "number";
    private static final String MARK_TAG = "tag";
    private static final String MARK_STATE = "mark";
    private static final String MARK_TIME = "mark_time";
    private static final String MARK_TYPE = "mark_type";

    private static final String CREATE_MARK_PHONE_TABLE = String
            .format("CREATE TABLE IF NOT EXISTS %s (%s  INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0)", MARK_TABLE, BaseColumns._ID,
                    MARK_NUMBER, MARK_TAG, MARK_STATE, MARK_TIME, MARK_TYPE);

    /**
     * Returns at most five rows whose state is unmark.
     */
    private static final String SQL_QUERY_ALL_UNMARKED_ITEMS = String.format("select * from %s where %s='%s' LIMIT 5", MARK_TABLE, MARK_STATE, "unmark");
    private static final String SQL_QUERY_ALL_ITEMS = String.format("select * from %s", MARK_TABLE);
    /**
     * The doubled percent sign survives this format as a single %s, which querySingleItem later
     * fills with the escaped number.
     */
    private static final String SQL_QUERY_SINGLE_ITEM = String.format("select * from %s where %s='%%s'", MARK_TABLE, MARK_NUMBER);
    private static final String SQL_QUERY_MARK_COUNT = String.format("select count(*) from %s", MARK_TABLE);

    private static final String MARK_STATE_UNMARK = "unmark";
    private static final String MARK_STATE_MARKED = "marked";
    
    private static final String ADD_MARK_TYPE_COLUMNS = String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0", MARK_TABLE, MARK_TYPE);
    private static final String ADD_MARK_TIME_COLUMNS = "Alter table "+MARK_TABLE+" add "+MARK_TIME+" TEXT";
    
    private static BaseTable.CursorConverter converter = new BaseTable.CursorConverter() {
        @Override
        public Object toObject(Cursor cursor) {
            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            String number = cursor.getString(cursor.getColumnIndex(MARK_NUMBER));
            String tag = cursor.getString(cursor.getColumnIndex(MARK_TAG));
            String markTime = cursor.getString(cursor.getColumnIndex(MARK_TIME));
            // mark_type and the state are read inside try blocks, so a failed read leaves type 0
            // and marked false instead of failing the whole row.
            int markType = 0;
            try{
            	markType = cursor.getInt(cursor.getColumnIndex(MARK_TYPE));
            }catch(Exception e){
            	e.printStackTrace(); 
            }
            boolean marked = false;
        	try{
        		marked = MARK_STATE_MARKED.equals(cursor.getString(cursor.getColumnIndex(MARK_STATE)));
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
            return new MarkItem(id, number, tag, markTime, markType, marked);
        }
    };

    private void createTable(DB db){
    	int previousVersion = db.getPreviousVersion();
        // A previous version of 0 means a fresh database, so the full table is created. Otherwise
        // only the missing columns are added: from version 5 both mark_time and mark_type are
        // added, from 15 only mark_type, and above 22 nothing.
        if(previousVersion == 0){
        	execQuery(CREATE_MARK_PHONE_TABLE);
        }else{
        	if(previousVersion <= 8){
        		execQuery(ADD_MARK_TIME_COLUMNS);
        	}
        	if(previousVersion <= 22){
        		execQuery(ADD_MARK_TYPE_COLUMNS);
        	}
        }
    }
    
    public UserMarkedTable(DB db) {
    	super(db);
    	createTable(db);
    }

    // Doubles single quotes so the value stays inside an SQL string literal
    private static String escapeQuote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void setAsMarked(MarkItem mk) {
        // Uses update only, so a number with no row stays absent; a matching row gets the marked
        // state and a new time.
        update(mk.getNumber(), mk.getTag(), true, mk.getMarkType());
    }

    public void setAsMarked(ArrayList<MarkItem> mklist) {
        // Null or empty input does nothing; otherwise each item is marked with its own update.
        if (mklist == null || mklist.size() == 0) {
            return;
        }
        for (MarkItem mk : mklist) {
            setAsMarked(mk);
        }
    }

    private void update(String Number, String Tag, boolean status, int markType) {
        // Updates every row whose number matches.
        mSqliteDatabase.update(MARK_TABLE, genContentValues(Number, Tag, status, markType), MARK_NUMBER + " = '" + escapeQuote(Number) + "'", null);
    }

    private void insert(String Number, String Tag, boolean status, int markType) {
        mSqliteDatabase.insert(MARK_TABLE, null, genContentValues(Number, Tag, status, markType));
    }

    private ContentValues genContentValues(String Number, String Tag, boolean status, int markType) {
        ContentValues values = new ContentValues();
        values.put(MARK_NUMBER, Number);
        values.put(MARK_TAG, Tag);
        values.put(MARK_STATE, status ? MARK_STATE_MARKED : MARK_STATE_UNMARK);
        // A millisecond count, written into the TEXT mark_time column on every insert and update.
        values.put(MARK_TIME, System.currentTimeMillis());
        values.put(MARK_TYPE, markType);
        return values;
    }

    public void insertOrUpdate(String Number, String Tag, boolean status, int markType) {
        // The check and the write are two separate statements, and isInTable decides through a
        // full row lookup in querySingleItem.
        if (isInTable(Number)) {
            update(Number, Tag, status, markType);
        } else {
            insert(Number, Tag, status, markType);
        }
    }

    public int getMarkCount() {
        return getItemCount(SQL_QUERY_MARK_COUNT);
    }

    public void removeItem(String Number) {
        // escapeQuote keeps a number such as O'Brien inside the literal as 'O''Brien'.
        mSqliteDatabase.delete(MARK_TABLE, String.format("%s='%s'", MARK_NUMBER, escapeQuote(Number)), null);
    }
    
    public void removeItems(int markType){
    	// Deletes every row with the given type; the integer goes straight into the clause without
    	// quotes.
    	mSqliteDatabase.delete(MARK_TABLE, String.format("%s=%d", MARK_TYPE, markType), null);
    }

    public ArrayList<MarkItem> queryUnMarkedItems() {
        ArrayList<MarkItem> result = new ArrayList<MarkItem>();
        resultListFromQuery(SQL_QUERY_ALL_UNMARKED_ITEMS, result, converter);
        return (result == null) ? null : result;
    }

    public ArrayList<MarkItem> queryAllItems() {
        ArrayList<MarkItem> result = new ArrayList<MarkItem>();
        resultListFromQuery(SQL_QUERY_ALL_ITEMS, result, converter);
        return (result == null) ? null : result;
    }

    public MarkItem querySingleItem(String Number) {
        Object item = singleResultFromQuery(String.format(SQL_QUERY_SINGLE_ITEM, escapeQuote(Number)), converter);
        // Anything the query returns that is not a MarkItem, including no row, becomes null.
        item = item instanceof MarkItem ? (MarkItem) item : null;
        return (MarkItem) item;
    }

    public boolean isInTable(String Number) {
        // True when a row with exactly this number exists.
        return querySingleItem(Number) == null ? false : true;
    }
}
