package com.chinamobile.contacts.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.SyncManager;
import com.chinamobile.contacts.im.utils.SyncSP;
import com.chinamobile.contacts.im.view.MoreActivity;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The sync tab of Main against the replacement cloud server, with the phone's
 * contacts in a contacts provider, driven through the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest extends WithServer {
    private static final String PASSWORD = "abc12345";

    private ActivityController<Main> mainController;
    private Main main;
    /** The texts the sync tab's progress, status and count views were given, in order. */
    private final List<String> shown = new ArrayList<String>();

    @Before
    public void setUp() {
        // each test has a new application, but preferences cached in statics would outlive it
        LoginInfoSP.clearSPCache();
        SyncSP.clearSPCache();
        Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
        PhoneContactsProvider.add("张三", "13800000001");
        PhoneContactsProvider.add("李四", "13800000002", "010-12345678");
        PhoneContactsProvider.add("Ann", "13800000003");
    }

    /** Logged out, upload asks to log in; logged in, the counts show and upload overwrites or merges into the cloud. */
    @Test
    public void countsAndUpload() throws Exception {
        String mobile = "13900000005";
        startMain();
        assertEquals("手机3", text(R.id.local_contact_counts));
        assertEquals("/未登录", text(R.id.remote_contact_counts));

        logInThroughUpload(mobile);
        assertEquals("手机3", text(R.id.local_contact_counts));
        assertEquals("/网络0", text(R.id.remote_contact_counts));

        sync(R.id.btn_upload, R.id.dialog_btn_one);
        assertEquals("/网络3", text(R.id.remote_contact_counts));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("正在验证...", "1%", "10%", "读取联系人 3/3",
                "50%", "正在处理...", "100%")));
        assertTrue(text(R.id.sync_text_desc), text(R.id.sync_text_desc).endsWith("(上传通讯录(覆盖))"));
        assertEquals(phoneContacts(), cloudContacts(mobile));

        // merge adds only what the cloud lacks
        PhoneContactsProvider.add("王五", "13800000004");
        resumeMain();
        sync(R.id.btn_upload, R.id.dialog_btn_two);
        assertEquals("/网络4", text(R.id.remote_contact_counts));
        assertTrue(text(R.id.sync_text_desc).endsWith("(上传通讯录(合并))"));
        assertEquals(phoneContacts(), cloudContacts(mobile));
    }

    /** Download merge brings back what the phone lacks, once; download overwrite makes the phone equal the cloud. */
    @Test
    public void downloadMergeThenOverwrite() throws Exception {
        String mobile = "13900000007";
        startMain();
        logInThroughUpload(mobile);
        sync(R.id.btn_upload, R.id.dialog_btn_one);
        List<String> cloud = cloudContacts(mobile);

        // the phone loses Ann and gains 王五
        deleteContact("Ann");
        PhoneContactsProvider.add("王五", "13800000004");
        resumeMain();
        assertEquals("手机3", text(R.id.local_contact_counts));

        sync(R.id.btn_download, R.id.dialog_btn_two);
        assertEquals(Arrays.asList("Ann|13800000003", "张三|13800000001", "李四|01012345678|13800000002",
                "王五|13800000004"), phoneContacts());
        assertEquals("手机4", text(R.id.local_contact_counts));
        assertTrue(text(R.id.sync_text_desc).endsWith("(下载通讯录(合并))"));

        sync(R.id.btn_download, R.id.dialog_btn_one);
        assertEquals(cloud, phoneContacts());
        assertEquals("手机3", text(R.id.local_contact_counts));
        assertEquals(cloud, cloudContacts(mobile));
    }

    /** Each run is listed on the operation records screen, newest first. */
    @Test
    public void operationRecordsListEachRunNewestFirst() throws Exception {
        startMain();
        logInThroughUpload("13900000009");
        sync(R.id.btn_upload, R.id.dialog_btn_one);
        sync(R.id.btn_download, R.id.dialog_btn_two);

        main.findViewById(R.id.iab_ib_more).performClick();
        Activity more = open(shadowOf(main).getNextStartedActivity(), MoreActivity.class);
        more.findViewById(R.id.setting_item_record).performClick();
        Activity records = open(shadowOf(more).getNextStartedActivity(), OperationRecordsActivity.class);
        ListView list = (ListView) records.findViewById(R.id.operation_list);
        waitFor(records, () -> list.getAdapter().getCount() > 2); // the two rows and the footer
        List<String> actions = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView action = (TextView) list.getChildAt(i).findViewById(R.id.action);
            if (action != null) {
                actions.add(action.getText().toString());
                assertFalse(((TextView) list.getChildAt(i).findViewById(R.id.date)).getText().toString().isEmpty());
            }
        }
        assertEquals(Arrays.asList("下载", "上传"), actions);
        assertEquals(View.VISIBLE, records.findViewById(R.id.operation_title).getVisibility());
    }

    // ---- the user's steps ----

    private void startMain() throws Exception {
        mainController = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup();
        main = mainController.get();
        waitFor(main, () -> main.findViewById(R.id.local_contact_counts) != null
                && text(R.id.local_contact_counts).startsWith("手机"));
        for (int id : new int[] {R.id.sync_percent, R.id.sync_text_desc, R.id.local_contact_counts,
                R.id.remote_contact_counts}) {
            watch(id);
        }
    }

    private void resumeMain() throws Exception {
        mainController.pause().resume();
        waitFor(main, () -> text(R.id.local_contact_counts).startsWith("手机"));
    }

    /** Upload while logged out opens the login screen; a password login there returns to Main logged in. */
    private void logInThroughUpload(String mobile) throws Exception {
        server.cloud.addAccount(mobile, PASSWORD);
        main.findViewById(R.id.btn_upload).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("upload while logged out opens nothing", next);
        assertEquals(SettingNewLoginMainActivity.class.getName(), next.getComponent().getClassName());
        mainController.pause();
        ActivityController<SettingNewLoginMainActivity> login =
                Robolectric.buildActivity(SettingNewLoginMainActivity.class, next).setup();
        Activity screen = login.get();
        ((EditText) screen.findViewById(R.id.setting_new_login_mobile_et_num)).setText(mobile);
        ((EditText) screen.findViewById(R.id.setting_new_login_mobile_et_password)).setText(PASSWORD);
        screen.findViewById(R.id.setting_new_login_mobile_btn_login).performClick();
        waitFor(screen, screen::isFinishing);
        login.pause().stop().destroy();
        mainController.resume();
        waitFor(main, () -> text(R.id.remote_contact_counts).startsWith("/网络"));
    }

    /** Taps the button, picks the choice (one: overwrite, two: merge), confirms, and waits for the run to end. */
    private void sync(int button, int choice) throws Exception {
        main.findViewById(button).performClick();
        idle(main);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(choice).performClick();
        idle(main);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != choose && confirm.isShowing());
        shown.clear();
        confirm.findViewById(R.id.dialog_btn_positive).performClick();
        // the run's end: the last-sync text, then both counts fetched anew
        waitFor(main, () -> {
            int end = -1;
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).contains("\n(")) {
                    end = i;
                }
            }
            List<String> after = shown.subList(end + 1, shown.size());
            return end >= 0 && after.stream().anyMatch(t -> t.startsWith("手机"))
                    && after.stream().anyMatch(t -> t.matches("/网络\\d+"));
        });
        assertFalse(SyncManager.getInstance().isRunning());
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) throws Exception {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(activity);
        return activity;
    }

    // ---- the phone and the cloud ----

    private static void deleteContact(String name) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID},
                Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, name}, null)) {
            assertTrue(c.moveToNext());
            resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, c.getLong(0)), null, null);
        }
    }

    /** The phone's contacts as sorted "name|number|number" (digits only), one entry per raw contact. */
    private static List<String> phoneContacts() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Map<Long, String> names = new TreeMap<Long, String>();
        Map<Long, TreeSet<String>> numbers = new TreeMap<Long, TreeSet<String>>();
        try (Cursor c = resolver.query(Data.CONTENT_URI,
                new String[] {Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1}, null, null, null)) {
            while (c.moveToNext()) {
                numbers.putIfAbsent(c.getLong(0), new TreeSet<String>());
                if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(1))) {
                    names.put(c.getLong(0), c.getString(2));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(c.getString(1))) {
                    numbers.get(c.getLong(0)).add(c.getString(2).replaceAll("[^0-9+]", ""));
                }
            }
        }
        List<String> out = new ArrayList<String>();
        for (Map.Entry<Long, TreeSet<String>> e : numbers.entrySet()) {
            out.add(names.get(e.getKey()) + "|" + String.join("|", e.getValue()));
        }
        out.sort(null);
        return out;
    }

    private static List<String> cloudContacts(String mobile) {
        List<String> out = new ArrayList<String>();
        for (String vcard : server.cloud.contacts(mobile)) {
            out.add(key(com.chinamobile.icloud.im.sync.platform.VCardParser.parseVCard(vcard)));
        }
        out.sort(null);
        return out;
    }

    private static String key(com.chinamobile.icloud.im.sync.model.ContactInfo c) {
        TreeSet<String> numbers = new TreeSet<String>();
        for (com.chinamobile.icloud.im.sync.model.PhoneKind p : c.getPhones()) {
            numbers.add(p.getNumber());
        }
        return c.getName() + "|" + String.join("|", numbers);
    }

    // ---- the screen and the looper ----

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Records every text the view is given from now on in shown. */
    private void watch(int id) {
        ((TextView) main.findViewById(id)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
    }

    /** Runs the main looper (drawing the window, as Main's tab bar waits for its first draw) for a moment. */
    private static void idle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            AccountScreens.draw(activity);
            Thread.sleep(20);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Idles the main looper until the condition holds, giving background threads up to 20 s. */
    private static void waitFor(Activity activity, Condition condition) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (true) {
            idle(activity);
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < until);
        }
    }
}
