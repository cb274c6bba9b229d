package com.evrovan.valdatra.app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.chinamobile.contacts.im.NumberScreens;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.mark.IMarkService;
import com.evrovan.valdatra.framework.mark.MarkListener;
import com.evrovan.valdatra.framework.mark.MarkResult;
import com.evrovan.valdatra.framework.number.INumberIndentity;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.NumberBase;
import com.evrovan.valdatra.framework.telephony.number.SearchNumber;
import com.evrovan.valdatra.framework.telephony.number.UnknownNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;
import com.evrovan.valdatra.framework.telephony.query.INumberQueryService;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ReplacementServer;

/**
 * The number services of initSDK against the replacement server: after App start a network
 * change sends the marks whose upload failed and fetches the info of unknown SMS senders, and the
 * cloud number query answers from the server and is cached.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberWorkTest {
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ReplacementServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void networkChangeUploadsMarksFetchesSenderInfoAndCloudQueryAnswers() throws Exception {
        // the app started offline: the start-up network event finds nothing to do
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idle();
        IMarkService marks = service(IMarkService.class);

        // the user marks a number while the server can't be reached: the mark is kept unsent
        server.stop();
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        marks.mark("13800138000", "快递", 0, false, listener(outcome));
        NumberScreens.await("failed mark", () -> Integer.valueOf(-2).equals(outcome.get()));
        assertEquals(false, marks.getAllMarkItems().get(0).isSent());
        server.start(0);
        // SMS from an unknown number and from a listed one
        Robolectric.setupContentProvider(Sms.class, "sms");
        Sms.add("13912345678");
        Sms.add("95338");

        // the phone joins Wi-Fi
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NumberScreens.await("batch upload", () -> server.numbers.markCount("13800138000", "快递") == 1);
        NumberScreens.await("mark sent", () -> marks.getAllMarkItems().get(0).isSent());
        outcome.set(null);
        marks.checkAchievement(listener(outcome));
        NumberScreens.await("achievement", () -> outcome.get() instanceof MarkResult);
        assertEquals(1, ((MarkResult) outcome.get()).getMarkedAmount());

        INumberIndentity identity = service(INumberIndentity.class);
        NumberScreens.await("sender info", () -> identity.getNumberInfo("95338") != null
                && identity.getNumberInfo("13912345678") != null);
        assertEquals("顺丰速运", new JSONObject(identity.getNumberInfo("95338")).getString("Tag"));
        assertEquals(0, new JSONObject(identity.getNumberInfo("13912345678")).getInt("type"));

        // the cloud query: marks of others, the listing, nothing known
        INumberQueryService query = service(INumberQueryService.class);
        server.numbers.addMark("13712345678", "a", "诈骗");
        server.numbers.addMark("13712345678", "b", "诈骗");
        NumberBase marked = query.queryAll("13712345678", 0);
        assertEquals("2人标记为诈骗", marked.toString());
        assertTrue(marked instanceof UserMarkedNumber && marked.isCloud());
        assertEquals("2人标记为诈骗", query.queryCache("13712345678", 0).toString());
        NumberBase listed = query.queryAll("4008203333", 0);
        assertTrue(listed instanceof SearchNumber);
        assertEquals("如家酒店全国预订", listed.toString());
        assertEquals("酒店", ((SearchNumber) listed).getSource());
        assertTrue(query.queryCache("4008203333", 0).isCache());
        assertTrue(query.queryAll("13912340000", 0) instanceof UnknownNumber);
        assertTrue(query.queryCache("13912340000", 0) instanceof UnknownNumber);
    }

    private static MarkListener listener(final AtomicReference<Object> outcome) {
        return new MarkListener() {
            @Override
            public void onSuccess(PhoneNumber number, MarkResult result) {
                outcome.set(result);
            }

            @Override
            public void onFailed(PhoneNumber number, int errorCode) {
                outcome.set(errorCode);
            }
        };
    }

    private static <T> T service(Class<T> type) {
        return ValdatraSystem.getCurrent().getService(type);
    }

    /** The phone's SMS store (content://sms/): address and date of each message. */
    public static class Sms extends ContentProvider {
        private static SQLiteDatabase db;

        static void add(String address) {
            ContentValues v = new ContentValues();
            v.put("address", address);
            v.put("body", "您好");
            v.put("date", System.currentTimeMillis());
            db.insert("sms", null, v);
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                    + " date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("sms", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
