/*
 * Stores blacklist entries in an SQLite table created on construction if missing, and maps each
 * row to a BlackInfoItem through cursorToBlackItem. Inserts and updates bind their values as
 * parameters, while lookups and deletes by number embed the number as a quoted literal after
 * escape doubles its single quotes. insertOrUpdate treats phone_number as the key: it reads any
 * existing row by number and either inserts a new row or updates that row's id.
 */
package com.evrovan.valdatra.framework.blacklist;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

import java.util.ArrayList;

public class BlackTable extends BaseTable implements BaseColumns {

    private static final String BLACK_LIST = "blacklist";
    private static final String BLACK_NUMBER = "phone_number";
    private static final String BLACK_NAME = "phone_name";
    private static final String BLACK_PHONE_MARK = "phone_mark";
    private static final String BLACK_BLOCKED_TYPE = "blocked_type";
    private static final String BLACK_ADD_TIME = "time";
    private static final String BLACK_REMARK = "remark";

    private static final String CREATE_BLACKLIST = "CREATE TABLE IF NOT EXISTS "
            + BLACK_LIST
            + "("
            + _ID
            + " INTEGER PRIMARY KEY,"
            + BLACK_NUMBER
            + " TEXT,"
            + BLACK_NAME
            + " TEXT,"
            + BLACK_PHONE_MARK
            + " TEXT,"
            + BLACK_BLOCKED_TYPE
            + " INTEGER, "
            + BLACK_ADD_TIME
            + " INTEGER, "
            + BLACK_REMARK
            + " TEXT " + ")";

    private static final String GET_BLACKLIST_COUNT = "SELECT COUNT(_id) FROM blacklist";

    /**
     * Shared converter handed to the BaseTable query helpers; each call builds one item from the
     * cursor's current row.
     */
    public static CursorConverter cursorToBlackItem = new CursorConverter() {

        @Override
        public Object toObject(Cursor cursor) {
            return cursorToBlackItemFunc(cursor);
        }
    };

    public BlackTable(DB db_) {
        super(db_);
        createTable();
    }

    private static BlackInfoItem cursorToBlackItemFunc(Cursor cursor) {
        // Columns are read by name and passed in the order id, number, name, mark, blocked type,
        // time, remark.
        return new BlackInfoItem(cursor.getInt(cursor.getColumnIndex(_ID)),
                cursor.getString(cursor.getColumnIndex(BLACK_NUMBER)),
                cursor.getString(cursor.getColumnIndex(BLACK_NAME)),
                cursor.getString(cursor.getColumnIndex(BLACK_PHONE_MARK)),
                cursor.getInt(cursor.getColumnIndex(BLACK_BLOCKED_TYPE)),
                cursor.getLong(cursor.getColumnIndex(BLACK_ADD_TIME)),
                cursor.getString(cursor.getColumnIndex(BLACK_REMARK)));
    }

    // Escapes single quotes so a value can be embedded in a quoted SQL literal
    private static String escape(String value) {
        // For example O'Neil becomes O''Neil; a null stays null, and String.format then writes the
        // text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    private void createTable() {
        execQuery(CREATE_BLACKLIST);
    }

    public int getItemCount() {
        return getItemCount(GET_BLACKLIST_COUNT);
    }

    public boolean hasItem(String sNumber) {
        final String QUERY = String.format(
                "SELECT COUNT(*) FROM %s WHERE %s='%s'", BLACK_LIST,
                BLACK_NUMBER, escape(sNumber));
        // True when at least one row has exactly this number string, with no normalization
        // applied.
        return intFromQuery(QUERY) > 0;
    }

    public BlackInfoItem getBlackByNumber(String number) {
        final String QUERY_BY_NUMBER = String.format(
                "SELECT * FROM %s WHERE %s='%s'", BLACK_LIST, BLACK_NUMBER,
                escape(number));
        Object result = singleResultFromQuery(QUERY_BY_NUMBER,
                cursorToBlackItem);
        return result == null ? null : (BlackInfoItem) result;
    }

    public void insertOrUpdate(BlackInfoItem item) {
        // The incoming item takes the stored row's id, so updateItem rewrites that row rather than
        // adding a second one for the number.
        BlackInfoItem oldItem = getBlackByNumber(item.number);
        if (oldItem == null) {
            insert(item);
        } else {
            item.id = oldItem.id;
            updateItem(item);
        }
    }

    private void insert(BlackInfoItem item) {
        final String INSERT = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?)",
                BLACK_LIST, BLACK_NUMBER, BLACK_NAME, BLACK_PHONE_MARK, BLACK_BLOCKED_TYPE, BLACK_ADD_TIME, BLACK_REMARK);
        // Values are bound in column order; the id is left to the INTEGER PRIMARY KEY, which
        // SQLite assigns.
        execQuery(INSERT, new Object[] {
                item.number, item.name, item.mark, item.type, item.addTime, item.remark });
    }

    public void deleteItem(int id) {
        final String DELETE = String.format("DELETE FROM %s WHERE %s=%d",
                BLACK_LIST, _ID, id);
        execQuery(DELETE);
    }

    public void deleteItem(String number) {
        final String DELETE = String.format("DELETE FROM %s WHERE %s='%s'",
                BLACK_LIST, BLACK_NUMBER, escape(number));
        execQuery(DELETE);
    }

    public void updateItem(BlackInfoItem item) {
        // Only mark, blocked type and time change; number, name and remark keep their stored
        // values, and the row is chosen by item.id.
        final String UPDATE = String.format("UPDATE %s SET %s=?, %s=?, %s=? WHERE %s=?",
                BLACK_LIST, BLACK_PHONE_MARK, BLACK_BLOCKED_TYPE, BLACK_ADD_TIME, _ID);
        execQuery(UPDATE, new Object[] { item.mark, item.type, item.addTime, item.id });
    }

    public ArrayList<BlackInfoItem> getAllBLItems() {
        // Rows come newest first by time; when two rows normalize to the same number, the base
        // snapshot add keeps the one put last, which is the older one.
        final String SELECT_ALL = String.format("SELECT * FROM %s ORDER BY %s %s",
                BLACK_LIST, BLACK_ADD_TIME, "DESC");
        ArrayList<BlackInfoItem> list = new ArrayList<BlackInfoItem>();
        resultListFromQuery(SELECT_ALL, list, cursorToBlackItem);
        return list;
    }
}
