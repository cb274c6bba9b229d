package com.evrovan.valdatra.app.notifications.search.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.evrovan.valdatra.framework.bigram.ContactMatchData;
import com.evrovan.valdatra.framework.bigram.OnQueryFinished;
import com.evrovan.valdatra.framework.bigram.ResultMatchObj;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The local search screen's matcher, as SearchYellowPageActivity gets it from
 * LocalSearchFactory (ContactApkSearchManager over the registered IContactSearchService, which
 * reads the phone's contacts, and ApkSearchService over the launchable apps, both matched by
 * ContactNative). Runs under the app's own start-up, which builds the service registry.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchMatchTest {

    /** Phone rows as the contacts provider gives them: number, display name, contact id. */
    private static final Object[][] PHONES = {
            { "13800138000", "张三", 1 },
            { "13912345678", "李四", 2 },
            { "15012340000", "李四", 2 },
            { "+86 186 1111 2222", "王小明", 3 },
            { "13655556666", "Alice Zhang", 4 },
    };

    /** Answers the Phone query DefaultContactService makes, from PHONES. */
    public static class PhonesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = projection != null ? projection
                    : new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID };
            MatrixCursor c = new MatrixCursor(columns);
            if (!Phone.CONTENT_URI.equals(uri) || selection != null) {
                return c;
            }
            for (Object[] row : PHONES) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if (Phone.NUMBER.equals(columns[i])) values[i] = row[0];
                    else if (Phone.DISPLAY_NAME.equals(columns[i])) values[i] = row[1];
                    else if (Phone.CONTACT_ID.equals(columns[i])) values[i] = row[2];
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
    }

    private ContactApkSearchManager manager;
    private final List<ResultMatchObj> delivered = new ArrayList<ResultMatchObj>();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PhonesProvider.class, "com.android.contacts");
        addLauncherApp("com.example.chat", "微信");
        addLauncherApp("com.example.pay", "支付宝");
        addLauncherApp("com.example.calc", "Calculator");
        manager = LocalSearchFactory.newLocalSearch(new OnQueryFinished() {
            @Override
            public void onQueryFinished(ResultMatchObj result) {
                delivered.add(result);
            }
        });
    }

    @After
    public void tearDown() {
        manager.stop();
    }

    /** Contact names and app labels matched by full pinyin, initials, T9 digits and text. */
    @Test
    public void namesAndAppLabelsMatchByPinyinInitialsAndT9Digits() {
        // Full pinyin, initials, a mix of both, and a start inside the name.
        assertMatches("zhangsan", rows("张三 13800138000"), labels());
        assertMatches("zs", rows("张三 13800138000"), labels());
        assertMatches("zhangs", rows("张三 13800138000"), labels());
        assertMatches("xm", rows("王小明 18611112222"), labels());
        // A name matched by name is shown once per number it has.
        assertMatches("ls", rows("李四 13912345678", "李四 15012340000"), labels());
        // Contacts and apps answer the same keys.
        assertMatches("wx", rows("王小明 18611112222"), labels("微信"));
        assertMatches("zfb", rows(), labels("支付宝"));
        // T9 digits: 9726 = z + san, 942647 = zhang + s, 29 = a + z (a Latin name), 932 = zfb.
        assertMatches("9726", rows("张三 13800138000"), labels());
        assertMatches("942647", rows("张三 13800138000"), labels());
        assertMatches("29", rows("Alice Zhang 13655556666"), labels());
        assertMatches("932", rows(), labels("支付宝"));
        // Latin names by word initials and by text, whatever the case; Han text as typed.
        assertMatches("az", rows("Alice Zhang 13655556666"), labels());
        assertMatches("Calc", rows(), labels("Calculator"));
        assertMatches("小明", rows("王小明 18611112222"), labels());
        // Initials no name has, or one past the name's end, match nothing.
        assertMatches("zx", rows(), labels());
        assertMatches("zsx", rows(), labels());
    }

    /**
     * Typed one key at a time as the screen's text watcher sends it, through the query thread to
     * the screen's handler: number digits (the number shown being the one matched), keys taken
     * back, a key changed in the middle, and the cleared input.
     */
    @Test
    public void typedKeysAndKeysTakenBackReachTheScreen() {
        List<String> one = rows("Alice Zhang 13655556666", "张三 13800138000",
                "李四 13912345678", "李四 15012340000", "王小明 18611112222");
        List<String> thirteen = rows("Alice Zhang 13655556666", "张三 13800138000", "李四 13912345678");
        List<String> lisi = rows("李四 13912345678");

        assertTyped("1", one, labels());
        assertTyped("13", thirteen, labels());
        assertTyped("139", lisi, labels());
        assertTyped("1391", lisi, labels());
        assertTyped("13912", lisi, labels());
        assertTyped("139123", lisi, labels());
        assertTyped("1391239", rows(), labels());
        // Taking keys back, past the four-digit cache and below it.
        assertTyped("139123", lisi, labels());
        assertTyped("13912", lisi, labels());
        assertTyped("1391", lisi, labels());
        assertTyped("139", lisi, labels());
        assertTyped("13", thirteen, labels());
        assertTyped("1", one, labels());
        // A key changed in the middle; a contact's second number; digits inside a number; a
        // formatted +86 number.
        assertTyped("1380", rows("张三 13800138000"), labels());
        assertTyped("1365", rows("Alice Zhang 13655556666"), labels());
        assertTyped("1501", rows("李四 15012340000"), labels());
        assertTyped("5678", rows("李四 13912345678"), labels());
        assertTyped("1861111", rows("王小明 18611112222"), labels());
        assertTyped("", rows(), labels());
        // Letters taken back widen the matches again, for contacts and apps alike.
        assertTyped("z", rows("Alice Zhang 13655556666", "张三 13800138000"), labels("支付宝"));
        assertTyped("zs", rows("张三 13800138000"), labels());
        assertTyped("zsx", rows(), labels());
        assertTyped("zs", rows("张三 13800138000"), labels());
        assertTyped("z", rows("Alice Zhang 13655556666", "张三 13800138000"), labels("支付宝"));
    }

    private void assertMatches(String query, List<String> contacts, List<String> apps) {
        check(query, manager.queryForTest(query), contacts, apps);
    }

    private void assertTyped(String query, List<String> contacts, List<String> apps) {
        delivered.clear();
        manager.query(query);
        long until = System.currentTimeMillis() + 10000;
        ResultMatchObj result = null;
        while (result == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ResultMatchObj r : delivered) {
                if (query.equals(r.getQuery())) {
                    result = r;
                }
            }
            if (result == null) {
                sleep(20);
            }
        }
        assertNotNull("no result delivered for \"" + query + "\"", result);
        check(query, result, contacts, apps);
    }

    private static void check(String query, ResultMatchObj result, List<String> contacts, List<String> apps) {
        assertTrue(query, result instanceof ContactApkResultMatchObject);
        ContactApkResultMatchObject r = (ContactApkResultMatchObject) result;
        assertEquals(query, query, r.getQuery());

        // Each contact row as the screen's adapter shows it: the name and the row's number.
        List<String> shown = new ArrayList<String>();
        for (Object o : r.getContactMatch()) {
            ContactMatchData m = (ContactMatchData) o;
            ContactInfo ci = m.getContactInfo();
            int index = m.getMatchType() == ContactMatchData.MATCHTYPE_NAME
                    ? m.getNameMatchedNumberIndex() : m.getNumberMatchIndex();
            shown.add(ci.getName() + " " + ci.getNumbers().get(index));
        }
        Collections.sort(shown);
        assertEquals("contacts for \"" + query + "\"", contacts, shown);

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> shownApps = new ArrayList<String>();
        for (Object o : r.getApkMatch()) {
            shownApps.add(((ApkMatchData) o).getApkInfo().loadLabel(pm).toString());
        }
        Collections.sort(shownApps);
        assertEquals("apps for \"" + query + "\"", apps, shownApps);
    }

    private static List<String> rows(String... rows) {
        List<String> list = new ArrayList<String>(Arrays.asList(rows));
        Collections.sort(list);
        return list;
    }

    private static List<String> labels(String... labels) {
        return rows(labels);
    }

    private static void addLauncherApp(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(launcher, ri);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
