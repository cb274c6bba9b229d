package com.chinamobile.contacts.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.ObtainInfo;
import com.chinamobile.contacts.im.utils.SyncSP;
import com.chinamobile.contacts.im.view.MoreActivity;
import com.evrovan.valdatra.framework.SysCore;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/** Drives the account screens (Main, MoreActivity, login, registration) as a user would. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** The replacement server on the port of the one server setting; stop it after the class. */
    static ReplacementServer startServer() throws Exception {
        return WithServer.start();
    }

    /**
     * Each test method gets a new application, but statics outlive it in the class's sandbox: drop the
     * cached preferences of the account screens and ObtainInfo, whose SMS receiver is registered on
     * the application it was made with, as a new process would.
     */
    static void newProcess() throws Exception {
        LoginInfoSP.clearSPCache();
        SyncSP.clearSPCache();
        Field obtainInfo = ObtainInfo.class.getDeclaredField("sInstance");
        obtainInfo.setAccessible(true);
        obtainInfo.set(null, null);
    }

    /** Main as launched, its sync tab shown, then the sync tab's settings gear: MoreActivity. */
    static MoreActivity openSettings() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        draw(main);
        return openSettings(main);
    }

    /** The sync tab's settings gear: MoreActivity. */
    static MoreActivity openSettings(Main main) {
        main.findViewById(R.id.iab_ib_more).performClick();
        return next(main, MoreActivity.class);
    }

    /** Draws the window (480x800) as a display would, as Main shows its tab after the first draw, then idles. */
    static void draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        window.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** The activity that {@code from} started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, plain or the app's own (BaseToast, layout toast); null when none. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return t.getView() != null ? ((TextView) t.getView().findViewById(R.id.message)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    static void await(Callable<Boolean> done) throws Exception {
        SysCore.await("the screen", 15, done);
    }

    /** Delivers an SMS as the phone does: SMS_RECEIVED with the PDU of a GSM SMS-DELIVER. */
    static void receiveSms(String from, String body) throws Exception {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {deliverPdu(from, body)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    // 3GPP TS 23.040 SMS-DELIVER, text in UCS-2 (the code SMS is Chinese)
    private static byte[] deliverPdu(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81); // unknown numbering type, ISDN plan
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}); // time stamp
        byte[] text = body.getBytes("UTF-16BE");
        pdu.write(text.length);
        pdu.write(text);
        return pdu.toByteArray();
    }
}
