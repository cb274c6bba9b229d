/*
 * Holds the contract constants for a sync-history content provider table: the authority, the table
 * name, the content URI and the MIME types for a set of rows and for a single row. It also holds
 * the string keys and values used to record sync actions, results and errors.
 */
package com.chinamobile.contacts.im.utils;

import android.net.Uri;

public class SyncHistory {
    public static final String TABLE_NAME = "history";

    // This utility class cannot be instantiated
    private SyncHistory() { }
    public static final String AUTHORITY = "com.cmcc.icontacts1";
    public static final Uri CONTENT_URI = Uri.parse("content://" +
            AUTHORITY + "/" + TABLE_NAME);
    /**
     * The dir type names a set of rows and the item type a single row, following Android's cursor
     * MIME convention.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.icontacts.history";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.icontacts.history";
    public static final String LOCADD = "locadd";
    public static final String LOCDELETE = "locdelete";
    public static final String LOCREPLACE = "locreplace";
    public static final String SERVERNOTSYNC = "serverNotSync";
    public static final String SERVERSECCESS = "serverseccess";
    public static final String SERVERBEFORE = "serverbefore";
    public static final String SERVERAFTER = "serverafter";
    public static final String SERVERFAIL = "serverfail";
    public static final String SERVERSKIP = "serverskip";
    public static final String SERVEREQUAL = "serverequal";
    public static final String CREATED_DATE = "created";
    public static final String ACTION = "action";
    public static final String SERVERADDIDS = "serverAddIds";
    public static final String SERVERDELETEIDS = "serverDeleteIds";
    public static final String SERVERUPDATEIDS = "serverUpdateIds";
    public static final String RESULT = "result";
    public static final String SYNC_ID = "sync_id";
    public static final String SYNC_TOKEN = "sync_token";
    public static final String MESSAGE = "errorMsg";
    public static final String CODE = "errorCode";
}
