package com.chinamobile.contacts.im;

import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.evrovan.hmt.sdk.manager.HmtSdkManager;
import com.evrovan.valdatra.framework.SysCore;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * What the number screens' tests share: the replacement server, the phone's call log and
 * contacts providers (Robolectric has none), and waiting for the app's threads.
 */
public final class NumberScreens {
    private NumberScreens() {
    }

    /** The replacement server on the port of the one server setting; stop it after the class. */
    public static ReplacementServer startServer() throws Exception {
        return WithServer.start();
    }

    /** Registers the call log and contacts providers for this test. */
    public static void providers() {
        Robolectric.setupContentProvider(PhoneContactsProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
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
        PhoneContactsProvider.add(name, number);
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        SysCore.await(what, condition);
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
}
