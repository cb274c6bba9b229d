package com.chinamobile.contacts.im;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * The phone's contacts provider for Robolectric, which has none: raw contacts and their data rows
 * in an in-memory SQLite database, under the columns of ContactsContract. Registered at
 * "com.android.contacts" by the tests.
 */
public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        // phones: the Phone rows of live raw contacts, with the contact's name
        db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                + " d.data3 AS data3, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
                + " AND n.mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                + "') AS display_name FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " WHERE r.deleted = 0 AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    private static String table(Uri uri) {
        if (uri.getPath().startsWith("/raw_contacts")) {
            return "raw_contacts";
        } else if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
            return "phones";
        } else if (uri.getPath().startsWith("/data")) {
            return "data";
        }
        return null;
    }

    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id = " + Long.parseLong(last);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return db.query(table, projection, withId(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null || "phones".equals(table)) {
            return null;
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(
                "data".equals(table) ? Data.CONTENT_URI : RawContacts.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (!"raw_contacts".equals(table)) {
            return 0;
        }
        // as the platform does for a contact of no sync account: the raw contact and its data go
        String where = withId(uri, selection);
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                + (where == null ? "" : " WHERE " + where) + ")", args);
        return db.delete("raw_contacts", where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        return table == null || "phones".equals(table) ? 0 : db.update(table, values, withId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
