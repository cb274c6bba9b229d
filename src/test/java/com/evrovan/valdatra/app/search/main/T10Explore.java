package com.evrovan.valdatra.app.search.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.PhoneContactsProvider;
import com.huawei.pisa.activity.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class T10Explore {
    static ReplacementServer s;
    @BeforeClass public static void up() throws Exception { s = new ReplacementServer(); s.start(0); }
    @AfterClass public static void down() { s.stop(); }

    static void idle(int n) throws Exception { for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); } }

    @Test
    public void explore() throws Exception {
        Robolectric.setupContentProvider(PhoneContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Context ac = com.evrovan.valdatra.core.sys.ValdatraSystem.getCurrent().getAppContext();
        TelephonyManager tm = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("460001234567890");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle(5);
        main.findViewById(R.id.tab_more_container).performClick();
        idle(10);
        View root = main.getWindow().getDecorView();
        System.out.println("HOME: " + texts(root) + " dialog " + ShadowAlertDialog.getLatestAlertDialog());
        EditText in = (EditText) main.findViewById(R.id.search_input);
        step("type", () -> { in.setText("快递"); idle(20);
            ListView rec = (ListView) main.findViewById(R.id.search_recommend);
            System.out.println("rec vis " + rec.getVisibility() + " count " + rec.getAdapter().getCount() + " " + texts(root)); });
        step("search+long", () -> { main.findViewById(R.id.search_action_btn).performClick(); idle(20);
            ListView res = (ListView) main.findViewById(R.id.search_result);
            System.out.println("res " + res.getAdapter().getCount());
            res.getOnItemLongClickListener().onItemLongClick(res, res.getAdapter().getView(0, null, res), 0, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            System.out.println("long -> " + next + " " + next.getExtras());
            Activity d = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(3);
            System.out.println(" dialog: " + texts(d.getWindow().getDecorView()));
            clickText(d.getWindow().getDecorView(), "添加联系人"); idle(3);
            System.out.println(" result " + shadowOf(d).getResultCode() + " " + shadowOf(d).getResultIntent().getExtras());
            shadowOf(main).receiveResult(next, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent()); idle(3);
            Intent add = shadowOf(main).getNextStartedActivity();
            System.out.println("add -> " + add + " " + (add == null ? null : add.getExtras()));
            Activity a = Robolectric.buildActivity(Class.forName(add.getComponent().getClassName()).asSubclass(Activity.class), add).setup().get();
            idle(10);
            System.out.println(" add screen: " + texts(a.getWindow().getDecorView()));
            a.findViewById(R.id.btn_ok).performClick(); idle(3);
            android.database.Cursor c = ac.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (c.moveToNext()) System.out.println(" phone row " + c.getString(c.getColumnIndex("display_name")) + " " + c.getString(c.getColumnIndex("data1")));
            System.out.println(" toast " + ShadowToast.getTextOfLatestToast());
        });
        step("city", () -> { main.findViewById(R.id.btn_chooseButton).performClick(); idle(2);
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(5);
            ((EditText) a.findViewById(R.id.city_input)).setText("sh"); idle(5);
            ListView rl = (ListView) a.findViewById(R.id.city_result_list);
            System.out.println(" city results: " + texts(rl));
            ((EditText) a.findViewById(R.id.city_input)).setText("上海"); idle(5);
            System.out.println(" city results: " + texts(rl));
            rl.performItemClick(rl.getAdapter().getView(0, null, rl), 0, 0); idle(2);
            System.out.println(" result " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent());
            shadowOf(main).receiveResult(next, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()); idle(3);
            System.out.println(" label " + ((TextView) main.findViewById(R.id.city_name)).getText());
            in.setText("快递"); main.findViewById(R.id.search_action_btn).performClick(); idle(20);
            ListView res = (ListView) main.findViewById(R.id.search_result);
            System.out.println(" res " + texts(res));
        });
        step("grid query", () -> { main.findViewById(R.id.search_action_btn).performClick(); idle(3); System.out.println("back home " + texts(root));
            tap(root, "查话费"); idle(5);
            Intent next = shadowOf(main).getNextStartedActivity();
            System.out.println("query -> " + next + " toast " + ShadowToast.getTextOfLatestToast());
            Activity d = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(3);
            System.out.println(" dialog: " + texts(d.getWindow().getDecorView()));
            d.findViewById(R.id.confirm_dilog_ok).performClick(); idle(3);
            shadowOf(main).receiveResult(next, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent()); idle(3);
            System.out.println(" sms " + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
            System.out.println(" toast " + ShadowToast.getTextOfLatestToast());
        });
        step("grid 快递", () -> { tap(root, "快递"); idle(5);
            Intent next = shadowOf(main).getNextStartedActivity();
            System.out.println("cat -> " + next + " " + (next == null ? null : next.getExtras()));
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(30);
            System.out.println("  screen: " + texts(a.getWindow().getDecorView())); });
        step("yellow", () -> {
            Activity a = Robolectric.buildActivity(com.evrovan.valdatra.app.notifications.search.SearchYellowPageActivity.class).setup().get();
            idle(5);
            System.out.println(" yp: " + texts(a.getWindow().getDecorView()));
            ((EditText) a.findViewById(R.id.search_notification_input)).setText("顺丰"); idle(30);
            System.out.println(" yp: " + texts(a.getWindow().getDecorView()));
            ((EditText) a.findViewById(R.id.search_notification_input)).setText("sf"); idle(30);
            System.out.println(" yp: " + texts(a.getWindow().getDecorView()));
            ((EditText) a.findViewById(R.id.search_notification_input)).setText("快递"); idle(30);
            System.out.println(" yp: " + texts(a.getWindow().getDecorView()));
            a.findViewById(R.id.search_action_btn).performClick(); idle(3);
            Intent next = shadowOf(a).getNextStartedActivity();
            System.out.println("submit -> " + next + " " + (next == null ? null : next.getExtras()));
            Activity sa = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(30);
            System.out.println("  screen: " + texts(sa.getWindow().getDecorView()) + " next " + shadowOf(sa).getNextStartedActivity());
        });
    }

    static void tap(View root, String t) {
        View v = find(root, t);
        View c = v; while (c != null && c.getTag() == null) c = (View) c.getParent();
        System.out.println("tapping " + c);
        long now = SystemClock.uptimeMillis();
        c.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static View find(View v, String t) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), t); if (f != null) return f; }
        return null;
    }

    interface Step { void run() throws Exception; }
    static void step(String n, Step s) { System.out.println("== " + n); try { s.run(); } catch (Throwable t) { t.printStackTrace(System.out); } }

    static boolean clickText(View v, String t) {
        View f = find(v, t);
        View c = f; while (c != null && !c.isClickable()) c = (View) c.getParent();
        return c != null && c.performClick();
    }

    static String texts(View view) { StringBuilder sb = new StringBuilder(); collect(view, sb); return sb.toString(); }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append(((TextView) view).getHint() == null ? "" : "{" + ((TextView) view).getHint() + "}").append("|");
        if (view instanceof ListView) { ListView l = (ListView) view; for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) { sb.append("[" + i + ":"); collect(l.getAdapter().getView(i, null, l), sb); sb.append("]"); } return; }
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
