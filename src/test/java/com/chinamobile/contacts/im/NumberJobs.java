package com.chinamobile.contacts.im;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.evrovan.hmt.sdk.manager.HmtSdkManager;
import com.huawei.pisa.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * What the number jobs' tests (J13-J16) share: the replacement server, the phone's call log and
 * contacts providers (Robolectric has none), and waiting for the app's threads.
 */
public final class NumberJobs {
    private NumberJobs() {
    }

    /**
     * Starts the replacement server on the port of the one server setting (the build sets it; the
     * app reads it once). When another run holds that port, a free port is taken and the setting
     * changed, which works as long as no app class has read it yet in this JVM. Stop it after the
     * class (@AfterClass), as the next class binds the same port.
     */
    public static ReplacementServer startServer() throws Exception {
        ReplacementServer server = new ReplacementServer();
        try {
            server.start(0);
        } catch (java.net.BindException e) {
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                System.setProperty("valdatra.server", "127.0.0.1:" + free.getLocalPort());
            }
            server.start(0);
        }
        if (System.getProperty("valdatra.server") == null) {
            System.setProperty("valdatra.server", server.address());
        }
        return server;
    }

    /** Registers the call log and contacts providers for this test. */
    public static void providers() {
        Robolectric.setupContentProvider(Phone.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
    }

    /** A call in the call log, minutesAgo before now. */
    public static void call(String number, int type, int minutesAgo) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        v.put(CallLog.Calls.DURATION, type == CallLog.Calls.MISSED_TYPE ? 0 : 30);
        v.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** A contact with one phone number. */
    public static void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        v.put(ContactsContract.Data.DATA3, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the number SDK's start-up task (queued by App.onCreate) has finished. */
    public static void awaitSdk() throws Exception {
        await("number SDK init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HmtSdkManager.getInstance().isInit();
            }
        });
    }

    /** Whether a toast with this text was shown (the app's toasts carry it in a custom view). */
    public static boolean toastShown(String text) {
        return ShadowToast.showedCustomToast(text, R.id.message);
    }

    /**
     * The phone's call log (authority call_log: calls) and contacts (com.android.contacts: data
     * rows, and phone_lookup by number) in an in-memory database, under the platform's columns.
     */
    public static class Phone extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            return "calls".equals(first) || "data".equals(first) ? first : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
                String digits = uri.getLastPathSegment().replaceAll("\\D", "");
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup._ID});
                Cursor rows = db.query("data", new String[] {"_id", "data1"}, "mimetype = ?",
                        new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null, null, null);
                while (rows.moveToNext()) {
                    if (rows.getString(1).replaceAll("\\D", "").equals(digits)) {
                        c.addRow(new Object[] {rows.getLong(0)});
                    }
                }
                rows.close();
                return c;
            }
            String table = table(uri);
            return table == null ? null : db.query(table, projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = table(uri);
            long id = table == null ? -1 : db.insert(table, null, values);
            if (id < 0) {
                return null;
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String table = table(uri);
            return table == null ? 0 : db.delete(table, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            String table = table(uri);
            return table == null ? 0 : db.update(table, values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
