/*
 * Caches the latest content post per phone number in a SQLite table named weibocontent, and keeps
 * its picture as a file named number_contentID under the data root's weiboimg folder.
 * insert(ContentItem) keeps at most one row per number by deleting before inserting, and it skips
 * the write when the content ID has not changed. saveContentImg writes pictures separately, and
 * getLocaleContentItem loads them back onto the item; both file accesses synchronize on the table
 * instance. Lookups and deletes build literal SQL with escaped quotes, while the column insert
 * uses bound parameters.
 */
package com.evrovan.valdatra.framework.avatar;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;

class ContentTable extends BaseTable {
    private static final String WEIBO_CONTENT = "weibocontent";
    private static final String NUMBER = "number";
    private static final String CONTENT = "content";
    private static final String CONTENT_IMAGE_URL = "contentimageurl";
    private static final String CONTENT_ID = "contentid";
    private static final String CONTENT_TYPE = "contenttype";
    private static final String DATE = "date";

    /**
     * Set in the constructor before createTable; every image path is built from it.
     */
    private String WEIBO_IMAGE_DIR;

    /**
     * IF NOT EXISTS lets the constructor run every time without failing on a table that already
     * exists.
     */
    private static final String CREATE_CONTENT_TABLE =
            String.format("CREATE TABLE IF NOT EXISTS %s ( %s " +
                            " INTEGER PRIMARY KEY, %s " +
                            " TEXT, %s TEXT, %s TEXT, %s " +
                            " TEXT, %s INTEGER, %s INTEGER)"
                    , WEIBO_CONTENT, BaseColumns._ID, NUMBER, CONTENT
                    , CONTENT_IMAGE_URL, CONTENT_ID, CONTENT_TYPE, DATE);

    /**
     * Builds an item from the current cursor row with the image left null; a missing column throws
     * instead of giving a default.
     */
    public static CursorConverter cursorConvertContentItem = new CursorConverter() {
        @Override
        public Object toObject(Cursor cursor) {
            return new ContentItem(cursor.getString(cursor.getColumnIndexOrThrow(NUMBER))
                    , cursor.getString(cursor.getColumnIndexOrThrow(CONTENT))
                    , cursor.getString(cursor.getColumnIndexOrThrow(CONTENT_IMAGE_URL))
                    , cursor.getString(cursor.getColumnIndexOrThrow(CONTENT_ID))
                    , cursor.getInt(cursor.getColumnIndexOrThrow(CONTENT_TYPE))
                    , cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
        }
    };

    public ContentTable(DB db) {
        super(db);
        WEIBO_IMAGE_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "weiboimg");

        createTable();
    }

    private void createTable() {
        this.execQuery(CREATE_CONTENT_TABLE);
    }

    // Escapes single quotes so the value can be used inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Adds a row without removing an existing one for the same number; insert(ContentItem) calls
     * delete first to keep one row per number.
     */
    public void insert(String number, String content, String contentUrl, String contentID, int contentType, long date) {
        String INSERT_CONTENT = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?,?)",
                WEIBO_CONTENT,
                NUMBER,
                CONTENT,
                CONTENT_IMAGE_URL,
                CONTENT_ID,
                CONTENT_TYPE,
                DATE);
        this.execQuery(INSERT_CONTENT,
                new Object[]{number, content, contentUrl, contentID, contentType, date});
    }

    private void delete(String number) {
        String DELETE_CONTENT = String.format("DELETE FROM %s WHERE %s='%s'", WEIBO_CONTENT, NUMBER, escapeSql(number));
        this.execQuery(DELETE_CONTENT);
    }

    private void removeContentImage(ContentItem item) {
        // Skips the file when the number or content ID is empty, so an incomplete name such as 42_
        // is never deleted.
        if(!TextUtils.isEmpty(item.number) && !TextUtils.isEmpty(item.contentID)){
            String path = getImagePath(item.number, item.contentID);
            if(FileUtil.isFileExist(path)){
                FileUtil.deleteFile(path);
            }
        }
    }

    public void insert(ContentItem item) {
        ContentItem oldItem = getContentItem(item.number);

        if(oldItem != null){
            // Null IDs compare as empty strings, so an old null ID and a new null ID count as the
            // same content and nothing is written, even if the text differs.
            String oldId = oldItem.contentID == null ? "" : oldItem.contentID;
            if(oldId.equals(item.contentID == null ? "" : item.contentID)){
                return;
            }
        }

        if(oldItem != null){
            // The old picture is removed because its file name carries the old content ID and
            // would otherwise stay on disk; the new picture is stored separately through
            // saveContentImg.
            removeContentImage(oldItem);
        }

        delete(item.number);
        insert(item.number, item.content, item.contentImageUrl, item.contentID, item.contentType, item.date);
    }

    public ContentItem getLocaleContentItem(String number) {
        // Returns null when the number has no row; otherwise the bitmap stays null when no image
        // file exists yet.
        ContentItem item = getContentItem(number);

        if (item != null) {
            item.setContentImage(loadContentImage(number, item.contentID));
        }

        return item;
    }

    public synchronized void saveContentImg(String number, String contentID, byte[] data) {
        // Creates the image folder when it is missing, before writing the bytes.
        FileUtil.createDirs(WEIBO_IMAGE_DIR);
        FileUtil.writeBytes(getImagePath(number, contentID), data);
    }

    private ContentItem getContentItem(String number) {
        // The number is quote-escaped because it is spliced into the SQL text; the method returns
        // the matching row or null.
        String GET_CITEM = String.format("SELECT * FROM %s WHERE %s='%s'", WEIBO_CONTENT, NUMBER, escapeSql(number));
        Object result = this.singleResultFromQuery(GET_CITEM, cursorConvertContentItem);
        result = (result == null ? null : (ContentItem) result);
        return (ContentItem) result;
    }

    private synchronized Bitmap loadContentImage(String number, String contentID) {
        return isContentImageAvailable(number, contentID) ? BitmapFactory.decodeFile(getImagePath(number, contentID)) : null;
    }

    public boolean isContentImageAvailable(String number, String contentID) {
        String contentPath = getImagePath(number, contentID);
        return !TextUtils.isEmpty(contentPath) &&
                FileUtil.isFileExist(contentPath);
    }

    private String getImagePath(String number, String contentID) {
        // For example, number 42 and content ID abc give the file 42_abc inside WEIBO_IMAGE_DIR; a
        // null ID is formatted as the text null, giving 42_null.
        return Path.appendedString(WEIBO_IMAGE_DIR, String.format("%s_%s", number, contentID));
    }

    /**
     * One content post for a number: the stored row values plus a decoded picture that only
     * setContentImage fills in.
     */
    public static class ContentItem {
        private String number;
        private String content;
        private String contentImageUrl;
        private String contentID;
        private long date;
        private int contentType;
        private Bitmap contentImg;
        public ContentItem(String number, String content, String contentImageUrl, String contentID, int contentType, long date) {
            this.number = number;
            this.content = content;
            this.contentImageUrl = contentImageUrl;
            this.contentID = contentID;
            this.contentType = contentType;
            this.date = date;
        }

        public void setContentImage(Bitmap img) {
            this.contentImg = img;
        }

        public String getContent() {
            return this.content;
        }

        public Bitmap getContentImg() {
            return this.contentImg;
        }

        public String getContentImgUrl() {
            return this.contentImageUrl;
        }

        public String getContentID() {
            return this.contentID;
        }

        public long getContentTime() {
            return this.date;
        }

        public String getNumber() {
            return this.number;
        }
    }
}
