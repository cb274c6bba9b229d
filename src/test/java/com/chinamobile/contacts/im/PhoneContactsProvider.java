package com.chinamobile.contacts.im;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts and call log providers for Robolectric, which has none: raw contacts, their
 * data rows and the call log's calls in an in-memory SQLite database, under the platform's columns,
 * and phone_lookup by number. Registered at "com.android.contacts" (and "call_log") by the tests.
 */
public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** A contact of no sync account with its name and numbers (mobile when from 1, else work). */
    public static void add(String name, String... numbers) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.putNull(RawContacts.ACCOUNT_TYPE);
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, id);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, v);
        for (String number : numbers) {
            v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, id);
            v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, number);
            v.put(Phone.TYPE, number.startsWith("1") ? Phone.TYPE_MOBILE : Phone.TYPE_WORK);
            resolver.insert(Data.CONTENT_URI, v);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
        // phones: the Phone rows of live raw contacts, with the contact's name
        db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                + " d.data3 AS data3, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
                + " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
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
        } else if (uri.getPath().startsWith("/calls")) {
            return "calls";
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
        if (uri.getPath().startsWith("/phone_lookup/")) {
            // the contacts with a phone number of the same digits
            String digits = uri.getLastPathSegment().replaceAll("\\D", "");
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup._ID});
            try (Cursor rows = db.query("phones", new String[] {"contact_id", "data1"}, null, null, null, null,
                    null)) {
                while (rows.moveToNext()) {
                    if (rows.getString(1).replaceAll("\\D", "").equals(digits)) {
                        c.addRow(new Object[] {rows.getLong(0)});
                    }
                }
            }
            return c;
        }
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return db.query(table, projection, withId(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = table == null || "phones".equals(table) ? -1 : db.insert(table, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table == null || "phones".equals(table)) {
            return 0;
        }
        String where = withId(uri, selection);
        if ("raw_contacts".equals(table)) {
            // as the platform does for a contact of no sync account: its data rows go with it
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                    + (where == null ? "" : " WHERE " + where) + ")", args);
        }
        return db.delete(table, where, args);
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
