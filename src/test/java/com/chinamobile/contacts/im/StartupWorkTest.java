package com.chinamobile.contacts.im;

import static com.chinamobile.contacts.im.AccountScreens.idle;
import static com.chinamobile.contacts.im.AccountScreens.next;
import static com.chinamobile.contacts.im.AccountScreens.openSettings;
import static com.chinamobile.contacts.im.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.chinamobile.contacts.im.data.ConstValue;
import com.chinamobile.contacts.im.offline.OfflineDataUpload;
import com.chinamobile.contacts.im.offline.OfflineDatabaseHelper;
import com.chinamobile.contacts.im.service.UpLoadService;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.CloudSharedPreferences;
import com.chinamobile.contacts.im.utils.MainSP;
import com.chinamobile.contacts.im.utils.SystemInfo;
import com.chinamobile.contacts.im.view.MoreActivity;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * What Main starts after its first draw, the settings screen's update, help
 * and about rows, and the usage statistics, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupWorkTest extends WithServer {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test is a new start of the app's process: drop the statistics and system-info singletons
     * and cached preferences that the previous test's process left in statics.
     */
    @Before
    public void freshProcess() throws Exception {
        for (Field f : new Field[] {OfflineDataUpload.class.getDeclaredField("offlineDataUpload"),
                OfflineDatabaseHelper.class.getDeclaredField("instance"),
                SystemInfo.class.getDeclaredField("sInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        CloudSharedPreferences.cleareSPCache("offline_setting");
        CloudSharedPreferences.cleareSPCache("dialtacts");
    }

    /** A day after the last check, starting the app registers, reports, schedules and offers the update. */
    @Test
    public void startADayAfterTheLastCheckOffersTheNewerVersion() throws Exception {
        server.version.offer("9.9.9", false);
        MainSP.saveLastDetectTime1Day(app, System.currentTimeMillis() - DAY - 60000);
        OfflineDataUpload.getInstance().getDataSP().setLoginFrequency(1); // logged in since the last report
        int logs = server.cloud.offlineLogs().size();
        Main main = startMain();

        await("update dialog", () -> showing(ShadowAlertDialog.getLatestAlertDialog()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_tishi), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.update_title2), shadowOf(dialog).getMessage().toString());
        assertTrue(System.currentTimeMillis() - MainSP.getLastDetectTime1Day(app) < 60000);

        // device registered, the first statistics sent, the upload service polled daily
        assertTrue(ApplicationUtils.query_is_register(app));
        await("statistics", () -> server.cloud.offlineLogs().size() > logs);
        JSONObject log = server.cloud.offlineLogs().get(server.cloud.offlineLogs().size() - 1);
        assertEquals("1", log.getString("start_client"));
        assertEquals(ApplicationUtils.getUUID(app), log.getString("device_id"));
        assertEquals("1", log.getString("is_login"));
        ShadowAlarmManager.ScheduledAlarm alarm = pollingAlarm(main);
        assertEquals(DAY, alarm.interval);
        assertEquals(UpLoadService.ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

        // "yes" opens the download address in a browser
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString(), browse.getDataString().endsWith("client-9.9.9.apk"));
    }

    /** With no newer version the daily check says so. */
    @Test
    public void startWithNoNewerVersionSaysLatest() throws Exception {
        server.version.offer("1.0.0", false);
        MainSP.saveLastDetectTime1Day(app, System.currentTimeMillis() - 2 * DAY);
        startMain();
        await("latest toast", () -> "已经是最新版本".equals(toast()));
        assertFalse(showing(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** MoreActivity's update row shows the dialog or "latest", and closes its progress dialog. */
    @Test
    public void updateRowOfTheSettings() throws Exception {
        MainSP.saveLastDetectTime1Day(app, System.currentTimeMillis()); // no daily check now
        MoreActivity more = openSettings(startMain());

        server.version.offer("9.9.9", true);
        more.findViewById(R.id.setting_item_check).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(more.getString(R.string.setting_checking_text),
                ((TextView) progress.findViewById(R.id.message)).getText().toString());
        await("update dialog", () -> showing(ShadowAlertDialog.getLatestAlertDialog()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(more.getString(R.string.update_title1), shadowOf(dialog).getMessage().toString());
        Context shownOn = dialog.getContext();
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(more, shownOn);
        assertFalse(progress.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        server.version.offer("1.0.0", false);
        more.findViewById(R.id.setting_item_check).performClick();
        Dialog progress2 = ShadowDialog.getLatestDialog();
        assertTrue(progress2.isShowing());
        await("latest toast", () -> "已经是最新版本".equals(toast()));
        assertFalse(progress2.isShowing());
    }

    /** On WLAN with a readable IMSI the token SMS is sent, and the token that the server then answers is kept. */
    @Test
    public void startOnWlanKeepsTheToken() throws Exception {
        MainSP.saveLastDetectTime1Day(app, System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        startMain();
        await("token SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(ConstValue.ProveUrl, sms.getDestinationAddress());
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        await("token", () -> ConstValue.userToken.length() > 0);
        assertEquals(ConstValue.userToken + "\u0001" + ConstValue.usersecretKey, ConstValue.userTokenInfo);
    }

    /** Without a SIM the app warns with its blocking alert; with a SIM but no network, a toast. */
    @Test
    public void startWithoutSimOrNetworkWarns() throws Exception {
        MainSP.saveLastDetectTime1Day(app, System.currentTimeMillis());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        startMain();
        await("no-SIM alert", () -> showing(ShadowAlertDialog.getLatestAlertDialog()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前无网络链接或者网络链接出现问题.请查看您的网络设置", shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ShadowToast.reset();
        startMain();
        await("no-network toast", () -> "无网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Launches and calls are counted, stored once a day and posted; a refused post keeps the
     * rows, an accepted one (the daily UpLoadService start) clears them.
     */
    @Test
    public void statisticsReachTheServerAndRefusedOnesStay() throws Exception {
        MainSP.saveLastDetectTime1Day(app, System.currentTimeMillis());
        OfflineDataUpload.getInstance().getDataSP().setStoreTime(System.currentTimeMillis() - DAY - 1000);
        server.cloud.setRefuseOffline(true);
        int logs = server.cloud.offlineLogs().size();
        try {
            startMain();
            assertEquals(1, OfflineDatabaseHelper.getOfflineDataEntityList().size());
            assertEquals(1, OfflineDatabaseHelper.getOfflineDataEntityList().get(0).getLauncherClient());

            // an incoming call is counted; its end posts again, refused again
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            phoneState(tm, TelephonyManager.CALL_STATE_RINGING, "13800138000");
            phoneState(tm, TelephonyManager.CALL_STATE_IDLE, null);
            Thread.sleep(1500);
            assertEquals(1, OfflineDataUpload.getInstance().getDataSP().getIncomingCallInterfaceCount());
            assertEquals(1, OfflineDatabaseHelper.getOfflineDataEntityList().size());
            assertEquals(logs, server.cloud.offlineLogs().size());
        } finally {
            server.cloud.setRefuseOffline(false);
        }

        // a day later the polled UpLoadService (its first start after creation is skipped) stores and posts
        OfflineDataUpload.getInstance().getDataSP().setStoreTime(System.currentTimeMillis() - DAY - 1000);
        UpLoadService service = Robolectric.buildService(UpLoadService.class).create().get();
        service.onStart(new Intent(UpLoadService.ACTION), 1);
        service.onStart(new Intent(UpLoadService.ACTION), 2);
        await("rows cleared", () -> OfflineDatabaseHelper.getOfflineDataEntityList().isEmpty());
        assertEquals(logs + 2, server.cloud.offlineLogs().size());
        JSONObject launch = server.cloud.offlineLogs().get(logs);
        JSONObject call = server.cloud.offlineLogs().get(logs + 1);
        if (!"1".equals(launch.getString("start_client"))) {
            JSONObject t = launch;
            launch = call;
            call = t;
        }
        assertEquals("1", launch.getString("start_client"));
        assertEquals("1", call.getString("incoming_call_interface"));
        assertEquals("0", call.getString("start_client"));
    }

    /** Help and about from the settings; about's button by whether the full client is installed. */
    @Test
    public void helpAndAbout() throws Exception {
        MainSP.saveLastDetectTime1Day(app, System.currentTimeMillis());
        MoreActivity more = openSettings(startMain());

        more.findViewById(R.id.setting_item_help).performClick();
        HelpActivity help = next(more, HelpActivity.class);
        String helpText = ((TextView) help.findViewById(R.id.tv2)).getText().toString();
        assertTrue(helpText, helpText.startsWith("下载通讯录会以网络通讯录为准"));
        assertTrue(helpText, helpText.contains("http://pim.contacts.example"));

        more.findViewById(R.id.setting_item_about).performClick();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(more).getNextStartedActivity()).setup();
        AboutActivity a = about.get();
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals("V" + self.versionName, ((TextView) a.findViewById(R.id.version_text)).getText().toString());
        TextView button = (TextView) a.findViewById(R.id.upgrade_btn);
        await("upgrade button", () -> "升级到和通讯录".equals(button.getText().toString()));
        button.performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals("http://pim1.contacts.example/x3.action?channel=11314", download.getDataString());

        // the full client installed: the button switches to it
        String full = "com.chinamobile.contacts.im";
        PackageInfo client = new PackageInfo();
        client.packageName = full;
        shadowOf(app.getPackageManager()).installPackage(client);
        ComponentName launcher = new ComponentName(full, full + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        about.pause().resume();
        await("switch button", () -> "切换到和通讯录".equals(button.getText().toString()));
        button.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(launcher, open.getComponent());
        assertEquals("dial_shortcut", open.getStringExtra("tagId"));
    }

    // ---- driving the screens ----

    /**
     * Main as launched and drawn; returns once ICloudInit's start-up thread is through (its last
     * step schedules UpLoadService), so no work of this start runs into the next test.
     */
    private static Main startMain() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AccountScreens.draw(main);
        await("start-up thread", () -> pollingAlarm(main) != null);
        return main;
    }

    private static ShadowAlarmManager.ScheduledAlarm pollingAlarm(Context ctx) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent() != null
                    && UpLoadService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    private void phoneState(TelephonyManager tm, int state, String number) {
        shadowOf(tm).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        idle();
    }

    private static boolean showing(Dialog d) {
        return d != null && d.isShowing();
    }

    /** Lets the main looper's clock run (the start-up work is posted with delays) until done holds. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < until);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
