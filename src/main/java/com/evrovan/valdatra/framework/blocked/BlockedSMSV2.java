/*
 * Stores blocked SMS messages in the blocked_sms_v2 SQLite table and offers package-level
 * operations to insert, count, list, flag and delete them. It builds SQL strings and runs them
 * through helpers inherited from BaseTable, such as execQuery, intFromQuery, stringFromQuery,
 * resultListFromQuery and singleResultFromQuery. The constructor creates the table and adds the
 * report_status and simid columns to databases upgraded from older versions. Each row carries a
 * report status string and a new flag, where 1 means new; callers read and reset both. Single-row
 * updates and deletes match a row by phone number and date rather than by _ID.
 */
package com.evrovan.valdatra.framework.blocked;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.message.ReportSMSItem;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseColumns to get the _ID column name, which serves as the primary key and is what
 * the COUNT queries count.
 */
class BlockedSMSV2 extends BaseTable implements BaseColumns {

    /**
     * Package-visible because BlockedSMService builds its LIKE number search on this column.
     */
    static final String BLOCKED_SMS_V2_NUMBER = "phone_number";

    private static final String BLOCKED_SMS_V2_TABLE = "blocked_sms_v2";

    private static final String BLOCKED_SMS_V2_NAME = "phone_name";

    private static final String BLOCKED_SMS_V2_DATE = "date";

    private static final String BLOCKED_SMS_V2_CONTENT = "sms_content";
    
    /**
     * Package-visible because BlockedSMService builds its exact region-code search on this column.
     */
    static final String BLOCKED_SMS_V2_REGION_CODE = "region_code"; 
    
    private static final String BLOCKED_SMS_V2_NEW_FLAG = "new_flag";

    private static final String BLOCKED_SMS_V2_MSGTYPE = "msg_type";

    private static final String BLOCKED_SMS_V2_CATEGORY = "CATEGORY";

    private static final String BLOCKED_SMS_V2_REMARK = "remark";

    /**
     * Holds the same column name as BLOCKED_SMS_V2_REMARK; insertItem uses this constant, while
     * the other statements use the V2 one.
     */
    private static final String BLOCKED_SMS_REMARK = "remark";

    private static final String BLOCKED_SMS_V2_REPORT_STATUS = "report_status";

    private static final String BLOCKED_SMS_V2_DUAL_SIM = "simid";

    /**
     * Run from the constructor only for databases whose previous version is 1 to 19, where the
     * table lacks this column.
     */
    private static final String ADD_REPORT_SMS_STATUS_COLUMNS = "Alter table blocked_sms_v2 add report_status TEXT";

    private static final String ADD_DUAL_SIM_COLUMNS = "Alter table blocked_sms_v2 add simid INTEGER";

    /**
     * Already includes report_status and simid, so a table created here needs neither ALTER
     * statement. IF NOT EXISTS lets the constructor run it on every start without failing.
     */
    private static final String CREATE_BLOCKED_SMS_V2 = "CREATE TABLE IF NOT EXISTS blocked_sms_v2("
            + _ID
            + " INTEGER PRIMARY KEY,"
            + BLOCKED_SMS_V2_NUMBER
            + " TEXT," 
            + BLOCKED_SMS_V2_NAME
            + " TEXT,"
            + BLOCKED_SMS_V2_DATE
            + " INTEGER,"
            + BLOCKED_SMS_V2_CONTENT
            + " TEXT,"
            + BLOCKED_SMS_V2_REGION_CODE
            + " TEXT,"
            + BLOCKED_SMS_V2_NEW_FLAG
            + " INTEGER,"
            + BLOCKED_SMS_V2_MSGTYPE
            + " INTEGER," 
            + BLOCKED_SMS_V2_CATEGORY
            + " INTEGER,"
            + BLOCKED_SMS_V2_REMARK
            + " TEXT,"
            + BLOCKED_SMS_V2_REPORT_STATUS
            + " TEXT,"
            + BLOCKED_SMS_V2_DUAL_SIM
            + " INTEGER" + ")";

    private static final String GET_BLOCKED_SMS_V2_LIST_COUNT = "SELECT COUNT("
            + _ID + ") FROM " + BLOCKED_SMS_V2_TABLE;

    /**
     * Callers append a raw condition after the trailing "WHERE "; getItemCount(String) does this.
     */
    private static final String GET_BLOCKED_SMS_V2_LIST_COUNT_WHERE = GET_BLOCKED_SMS_V2_LIST_COUNT
            + " WHERE ";

    /**
     * Counts rows still flagged new; getNewCount(String) can extend it with " and <condition>".
     */
    private static final String GET_BLOCKED_SMS_V2_UN_NEW_COUNT = "SELECT COUNT("
            + _ID
            + ") FROM "
            + BLOCKED_SMS_V2_TABLE
            + " WHERE "
            + BLOCKED_SMS_V2_NEW_FLAG + " = 1";

    /**
     * Selects date, number and content in that order, because the converter in getUnReportedList
     * reads columns by position 0, 1 and 2.
     */
    private static final String BLCOK_SMS_GET_UNREPORTED_OMMIT_SMS = "SELECT "
            + BLOCKED_SMS_V2_DATE
            + ", "
            + BLOCKED_SMS_V2_NUMBER
            + ", "
            + BLOCKED_SMS_V2_CONTENT
            + " FROM "
            + BLOCKED_SMS_V2_TABLE
            + " WHERE "
            + BLOCKED_SMS_V2_REPORT_STATUS + " =" + "'"
            + "report_ommit_fail" + "'";

    private static final String BLCOK_SMS_GET_UNREPORTED_ERROR_SMS = "SELECT "
            + BLOCKED_SMS_V2_DATE
            + ", "
            + BLOCKED_SMS_V2_NUMBER
            + ", "
            + BLOCKED_SMS_V2_CONTENT
            + " FROM "
            + BLOCKED_SMS_V2_TABLE
            + " WHERE "
            + BLOCKED_SMS_V2_REPORT_STATUS + " =" + "'"
            + "report_block_fail" + "'";

    private static final String BLOCKED_SMS_V2_CLEAR_NEW_FLAG = "update "
            + BLOCKED_SMS_V2_TABLE + " set " + BLOCKED_SMS_V2_NEW_FLAG
            + " = 0 WHERE " + BLOCKED_SMS_V2_NEW_FLAG
            + " = 1";

    /**
     * Sorting descending puts the latest date among new rows first; getNewestblockTime parses that
     * value.
     */
    private static final String BLOCKED_SMS_V2_GET_NEWEST_SMS_TIME = "SELECT "
            + BLOCKED_SMS_V2_DATE
            + " FROM "
            + BLOCKED_SMS_V2_TABLE
            + " WHERE "
            + BLOCKED_SMS_V2_NEW_FLAG
            + " = 1 ORDER BY "
            + BLOCKED_SMS_V2_DATE + " DESC";

    /**
     * Upgrade steps depend on the previous database version. For example, version 19 gets both
     * ALTERs and version 20 gets only simid, while 0 or anything above 20 gets neither.
     * createTable runs first, so the ALTERs always target an existing table.
     */
    BlockedSMSV2(DB db) {
        super(db);
        int pre_ver = db.getPreviousVersion();
        createTable();
        if (pre_ver <= 19 && pre_ver > 0)
            execQuery(ADD_REPORT_SMS_STATUS_COLUMNS);
        
        if (pre_ver > 0 && pre_ver <= 20) {
            execQuery(ADD_DUAL_SIM_COLUMNS);
        }
    }

    private void createTable()
    {
        execQuery(CREATE_BLOCKED_SMS_V2);
    }

    /**
     * A null sQuery counts every row. Otherwise sQuery is a raw condition placed after WHERE, for
     * example "phone_number LIKE '%123'" from constractNumberSerch.
     */
    @Override
    public int getItemCount(String sQuery)
    {
        if (sQuery == null)
            return super.getItemCount(GET_BLOCKED_SMS_V2_LIST_COUNT);
        else
            return super.getItemCount(GET_BLOCKED_SMS_V2_LIST_COUNT_WHERE
                    + sQuery);
    }

    int getItemCount() {
        return super.getItemCount(GET_BLOCKED_SMS_V2_LIST_COUNT);
    }

    /**
     * Matches on date alone, not number. It returns the stored simid minus one, so a stored 1
     * gives 0, and a stored 0 (the default from the eight-argument insertItem) gives -1.
     */
    int getBlockSimId(BlockedSMSItemV2 item) {
        String GET = "SELECT " + BLOCKED_SMS_V2_DUAL_SIM + " FROM "
                + BLOCKED_SMS_V2_TABLE + " WHERE " + BLOCKED_SMS_V2_DATE
                + "= " + item.date;
        // 数据库的问题，可能会导致重复的time.
        int simid = intFromQuery(GET);
        return simid - 1;
    }

    /**
     * The eleven column names in the format string and the eleven values in the array must stay in
     * the same order. report_status is always "report_success". region_code comes from parsing
     * sNumber with the IPhoneNumberParser service obtained from ValdatraSystem.
     */
    void insertItem(String sNumber, String sName, long date, String sContent,
                    int new_flag, int msgType, int category, String sMark, int simID) {
        String INST = String
                .format(
                        "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        BLOCKED_SMS_V2_TABLE, BLOCKED_SMS_V2_NUMBER,
                        BLOCKED_SMS_V2_NAME, BLOCKED_SMS_V2_DATE,
                        BLOCKED_SMS_V2_CONTENT, BLOCKED_SMS_V2_NEW_FLAG,
                        BLOCKED_SMS_V2_MSGTYPE, BLOCKED_SMS_V2_CATEGORY,
                        BLOCKED_SMS_REMARK, BLOCKED_SMS_V2_DUAL_SIM, BLOCKED_SMS_V2_REPORT_STATUS,
                        BLOCKED_SMS_V2_REGION_CODE);
        execQuery(INST, new Object[] { sNumber, sName, date, sContent,
                new_flag, msgType, category, sMark, simID,
                "report_success", 
                ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class)
                        .parse(sNumber).getRegionCode() });
    }

    /**
     * Stores simID 0, which getBlockSimId later reports as -1.
     */
    void insertItem(String sNumber, String sName, long date, String sContent,
                    int new_flag, int msgType, int category, String sMark) {
        insertItem(sNumber, sName, date, sContent, new_flag, msgType, category, sMark, 0);
    }

    // 插入带上报状态的短信
    void insertUnReportedItem(String sNumber, String sName, long date,
                              String sContent, int new_flag, int msgType, int category,
                              String sMark, String reportType) throws Exception {
        // Works like insertItem, but the caller supplies the report status and the simid column is
        // not set, so it stays NULL. Rows stored with "report_ommit_fail" or "report_block_fail"
        // are returned later by getUnReportOmmitList or getUnReportErrorList.
        String INST = String
                .format(
                        "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        BLOCKED_SMS_V2_TABLE, BLOCKED_SMS_V2_NUMBER,
                        BLOCKED_SMS_V2_NAME, BLOCKED_SMS_V2_DATE,
                        BLOCKED_SMS_V2_CONTENT, BLOCKED_SMS_V2_NEW_FLAG,
                        BLOCKED_SMS_V2_MSGTYPE, BLOCKED_SMS_V2_CATEGORY,
                        BLOCKED_SMS_V2_REMARK, BLOCKED_SMS_V2_REPORT_STATUS,
                        BLOCKED_SMS_V2_REGION_CODE);
        execQuery(INST, new Object[] { sNumber, sName, date, sContent,
                new_flag, msgType, category, sMark, reportType, 
                ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class)
                        .parse(sNumber).getRegionCode() });
    }

    // 提交失败后修改未上报的短信数据
    void updateReportStatus(String number, long date) {
        // The date is written into the SQL text, while the number is bound as an argument. The
        // matching row becomes "report_block_fail", so getUnReportErrorList will return it.
        // String.valueOf turns a null number into the text "null".
        String UPDATE = String
                .format(
                        "UPDATE %s SET %s=? WHERE %s=? AND %s=%s",
                        BLOCKED_SMS_V2_TABLE, BLOCKED_SMS_V2_REPORT_STATUS,
                        BLOCKED_SMS_V2_NUMBER, BLOCKED_SMS_V2_DATE,
                        String.valueOf(date));
        execQuery(UPDATE, new Object[] { "report_block_fail", String.valueOf(number) });
    }

    List<ReportSMSItem> getUnReportOmmitList() {
        return getUnReportedList(BLCOK_SMS_GET_UNREPORTED_OMMIT_SMS);
    }

    List<ReportSMSItem> getUnReportErrorList() {
        return getUnReportedList(BLCOK_SMS_GET_UNREPORTED_ERROR_SMS);
    }

    /**
     * Returns an empty list without running the query when the whole table is empty; the count
     * covers all rows, not only those with the wanted status. Each row becomes a ReportSMSItem
     * holding date, number and body.
     */
    private List<ReportSMSItem> getUnReportedList(String query) {
        List<ReportSMSItem> list = new ArrayList<ReportSMSItem>();
        int count = getItemCount();
        if (count == 0)
            return list;

        resultListFromQuery(query, list, new CursorConverter() {

            @Override
            public Object toObject(Cursor cursor) {
                ReportSMSItem item = new ReportSMSItem();
                item.date = cursor.getLong(0);
                item.number = cursor.getString(1);
                item.body = cursor.getString(2);
                return item;
            }
        });
        return list;
    }

    /**
     * Moves every "report_block_fail" row back to "report_success", so getUnReportErrorList no
     * longer returns it.
     */
    void clearErrorReport() {
        String whereClause = BLOCKED_SMS_V2_REPORT_STATUS + " = "
                + "'report_block_fail'";
        clearUnReportStatus(whereClause);
    }

    void clearOmmitReport() {
        String whereClause = BLOCKED_SMS_V2_REPORT_STATUS + " = "
                + "'report_ommit_fail'";
        clearUnReportStatus(whereClause);
    }

    /**
     * Uses the open database directly and does nothing when it is null. A SQLiteException is
     * printed and not rethrown, so callers cannot tell whether the update happened.
     */
    private void clearUnReportStatus(String whereClause) {
        SQLiteDatabase db = mSqliteDatabase;
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(BLOCKED_SMS_V2_REPORT_STATUS,
                        "report_success");
                db.update(BLOCKED_SMS_V2_TABLE, cv, whereClause, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true whenever delete ran without a SQLiteException, even if no row matched. Returns
     * false when the database is null or the delete failed. The number is bound as an argument;
     * the date is written into the SQL.
     */
    boolean deleteItem(String number, long date) {
        SQLiteDatabase db = mSqliteDatabase;
        boolean ok = false;
        if (db != null) {
            try {
                String whereClause = BLOCKED_SMS_V2_NUMBER + " = ? and "
                        + BLOCKED_SMS_V2_DATE + " = " + date;
                db.delete(BLOCKED_SMS_V2_TABLE, whereClause,
                        new String[] { String.valueOf(number) });
                ok = true;

                Log.i("SMSDetailActivity", "deleteItem");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    int getNewCount() {
        return getNewCount(null);
    }

    /**
     * A non-null where is joined with " and ". For example, "region_code='US'" gives "... WHERE
     * new_flag = 1 and region_code='US'".
     */
    int getNewCount(String where) {
        return where == null ? intFromQuery(GET_BLOCKED_SMS_V2_UN_NEW_COUNT)
                : intFromQuery(String.format("%s%s%s",
                        GET_BLOCKED_SMS_V2_UN_NEW_COUNT, " and ", where));
    }

    /**
     * Returns 0 when no row is flagged new and the query yields an empty result. Otherwise it
     * parses the newest date as a long.
     */
    long getNewestblockTime() {
        String result = stringFromQuery(BLOCKED_SMS_V2_GET_NEWEST_SMS_TIME);
        return TextUtils.isEmpty(result) ? 0 : Long.parseLong(result);
    }

    /**
     * Resets the new flag on every row at once.
     */
    void clearNewFlag() {
        execQuery(BLOCKED_SMS_V2_CLEAR_NEW_FLAG);
    }

    /**
     * Resets the flag only on the row matching the item's number and date.
     */
    void clearNewFlag(BlockedSMSItemV2 item) {
        String CLEAR = String
                .format(
                        "UPDATE %s SET %s=? WHERE %s=? AND %s=%s",
                        BLOCKED_SMS_V2_TABLE, BLOCKED_SMS_V2_NEW_FLAG,
                        BLOCKED_SMS_V2_NUMBER, BLOCKED_SMS_V2_DATE,
                        String.valueOf(item.date));
        execQuery(CLEAR, new Object[] { 0, String.valueOf(item.number) });
    }

    /**
     * A null or empty where returns all rows. Rows are always sorted newest first, and each is
     * converted by curserToSmsBlockItem.
     */
    ArrayList<BlockedSMSItemV2> getAllItem(String where) {
        String SELECT = String.format("SELECT * FROM %s%s ORDER BY %s DESC",
                BLOCKED_SMS_V2_TABLE, TextUtils.isEmpty(where) ? "" : " WHERE " + where,
                BLOCKED_SMS_V2_DATE);
        ArrayList<BlockedSMSItemV2> result = new ArrayList<BlockedSMSItemV2>();
        resultListFromQuery(SELECT, result, curserToSmsBlockItem);
        return result;
    }

    /**
     * A null or empty where deletes every row; otherwise where is used as a raw condition.
     */
    public void clearList(String where) {
        if (TextUtils.isEmpty(where)) {
            final String CLEAR = String.format("DELETE FROM %s",
                    BLOCKED_SMS_V2_TABLE);
            execQuery(CLEAR);
        } else {
            final String CLEAR = String.format("DELETE FROM %s WHERE %s",
                    BLOCKED_SMS_V2_TABLE, where);
            execQuery(CLEAR);
        }
    }

    /**
     * Takes the row with the largest date whether or not it is still flagged new. Returns null
     * when singleResultFromQuery gives null.
     */
    public BlockedSMSItemV2 getNewestSpam() {
        final String SELECT = String.format(
                "SELECT * FROM %s ORDER BY %s DESC LIMIT 1",
                BLOCKED_SMS_V2_TABLE, BLOCKED_SMS_V2_DATE);
        Object result = singleResultFromQuery(SELECT, curserToSmsBlockItem);
        return result == null ? null : (BlockedSMSItemV2) result;
    }

    /**
     * Returns rows dated strictly after timeStamp, with no ordering applied.
     */
    public ArrayList<BlockedSMSItemV2> getNewSpames(long timeStamp) {
        final String SELECT = String.format("SELECT * FROM %s WHERE %s > %s",
                BLOCKED_SMS_V2_TABLE, BLOCKED_SMS_V2_DATE, String.valueOf(timeStamp));
        ArrayList<BlockedSMSItemV2> result = new ArrayList<BlockedSMSItemV2>();
        resultListFromQuery(SELECT, result, curserToSmsBlockItem);
        return result;
    }

    /**
     * Looks columns up by name, so it works with SELECT * regardless of column order.
     * getColumnIndexOrThrow throws if a column is missing. It does not read region_code,
     * report_status, simid or _id; the SIM id is fetched separately through getBlockSimId.
     */
    private CursorConverter curserToSmsBlockItem = new CursorConverter() {

        @Override
        public Object toObject(Cursor cursor) {
            final BlockedSMSItemV2 item = new BlockedSMSItemV2();
            item.number = cursor.getString(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_NUMBER));
            item.name = cursor.getString(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_NAME));
            item.date = cursor.getLong(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_DATE));
            item.body = cursor.getString(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_CONTENT));
            item.newFlag = cursor.getInt(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_NEW_FLAG));
            item.remark = cursor.getString(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_REMARK));
            item.msgtype = cursor.getInt(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_MSGTYPE));
            item.category = cursor.getInt(cursor
                    .getColumnIndexOrThrow(BLOCKED_SMS_V2_CATEGORY));
            return item;
        }
    };
}
