/*
 * Holds a process-wide list of observers that receive notification objects, plus helpers that
 * register a receiver for the "notify_user" broadcast action. init must run before getInstance,
 * which returns null until then. Calling init again replaces the instance, drops its observers and
 * overwrites the shared context.
 */
package com.chinamobile.contacts.im.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class ServiceObserable {
    private static Context appContext;
    private List<ServerObserver> obervers;//记录观察者
    private static ServiceObserable obserable;

    public static final int TAB_NOTICE_FLAG = 8210;
    public static final int ACTIVITY_NOTICE_FLAG = 8211;
    public static final int INITCOMPELETE = 8212;
    public static final int NEEDUPLOAD = 8213;
    public static final int SIMCHANGED = 8214;
    public static final int CHECK_REPEATE_CONTACT = 8215;
    public static final int AUTO_SYNC_INTENT = 8216;
    public static final int SYNC_SUCCESS = 8217;
    public static final int CONTACT_DELETE_COMPLETE = 8224;
    public static final int REMOTE_DELETE_COMPLETE = 8225;
    public static final int LOGINEND = 8226;
    public static final int AUTO_SYNC_SUCCESS = 8228;
    public static final int ISBUNDING = 8227;
    public static final int CHECK_LOSE_SYNC_TASK = 8229;

    public static final int EXIST_REPEATE_CONTACT = 8240;

    public static void registerBoradcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        final IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("notify_user");
        // With a null context nothing is registered.
        if (context != null)
            context.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    public static void unregisterBoradcast(Context context, BroadcastReceiver broadcastReceiver) {
        // There is no null check here, so the context must be non-null and the receiver must be
        // registered, or Android throws.
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Private, so instances come only from init.
     */
    private ServiceObserable(Context mContext) {
        appContext = mContext;
        obervers = new ArrayList<ServerObserver>();
    }

    public static void init(Context mContext) {
        obserable = new ServiceObserable(mContext);
    }

    public Context getContext() {
        return appContext;
    }

    //返回单例对象
    public static ServiceObserable getInstance() {
        return obserable;
    }

    public interface ServiceObserver {
        public void notifyobserver(Object o);
    }

    public interface ServerObserver {
        public void notifyobserver(Object o);
    }

    public void registOberser(ServerObserver observer) {
        // Duplicates, judged by equals, are ignored, so each observer is notified once per call.
        if (!obervers.contains(observer)) {
            obervers.add(observer);
        }
    }

    public void removeObserver(ServerObserver observer) {
        obervers.remove(observer);
    }

    /**
     * Calls the observers synchronously on the caller's thread in registration order. Registering
     * or removing an observer from inside a callback changes the list during iteration, and the
     * ArrayList iterator rejects that.
     */
    public void notifyObservers(Object o) {
        for (ServerObserver server : obervers)
            server.notifyobserver(o);
    }

}
