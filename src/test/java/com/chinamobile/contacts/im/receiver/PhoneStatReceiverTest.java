package com.chinamobile.contacts.im.receiver;

import static com.chinamobile.contacts.im.NumberScreens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinamobile.contacts.im.NumberScreens;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * A PHONE_STATE ringing broadcast for a stranger reaches the manifest's PhoneStatReceiver,
 * which shows RingingCallView's bubble with location, operator and the number's mark (from the
 * number service, or from the local number library); idle removes it; an outgoing call
 * (NEW_OUTGOING_CALL) shows it too.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStatReceiverTest extends WithServer {
    private static final String STRANGER = "13800138000";

    @Test
    public void ringingShowsTheBubbleAndIdleRemovesIt() throws Exception {
        NumberScreens.providers();
        server.numbers.addMark(STRANGER, "device-a", "快递");
        server.numbers.addMark(STRANGER, "device-b", "快递");
        NumberScreens.awaitSdk();
        Application app = RuntimeEnvironment.getApplication();
        final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

        phoneState(app, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        await("the bubble's mark", () -> bubble(windows.getViews()) != null
                && bubble(windows.getViews()).getText().toString().contains("\n"));
        assertEquals("北京 中国移动\n被2人标记为快递", bubble(windows.getViews()).getText().toString());

        phoneState(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        NumberScreens.await("no bubble", () -> bubble(windows.getViews()) == null);

        // a stranger the local number library knows: its mark comes from there
        phoneState(app, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "02887654321");
        await("the library's mark", () -> bubble(windows.getViews()) != null
                && bubble(windows.getViews()).getText().toString().contains("\n"));
        assertEquals("四川成都\n被1024人标记为诈骗电话", bubble(windows.getViews()).getText().toString());
        phoneState(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "02887654321");
        NumberScreens.await("no bubble", () -> bubble(windows.getViews()) == null);

        // an outgoing call to it shows the same bubble
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, STRANGER));
        await("the outgoing bubble's mark", () -> bubble(windows.getViews()) != null
                && bubble(windows.getViews()).getText().toString().contains("\n"));
        assertEquals("北京 中国移动\n被2人标记为快递", bubble(windows.getViews()).getText().toString());
        phoneState(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        NumberScreens.await("no bubble", () -> bubble(windows.getViews()) == null);
    }

    private static void phoneState(Application app, int state, String extraState, String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private static TextView bubble(List<View> windows) {
        for (View w : windows) {
            View tv = w.findViewById(R.id.mTV);
            if (tv instanceof TextView) {
                return (TextView) tv;
            }
        }
        return null;
    }
}
