package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.chinamobile.contacts.im.data.ConstValue;

/**
 * Device facts the start-up checks read: connection type, SIM state, IMSI and IMEI.
 */
public class SystemInfo {

    private static SystemInfo sInstance;

    private final Context mContext;

    private SystemInfo(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SystemInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SystemInfo(context);
        }
        return sInstance;
    }

    /**
     * One of ConstValue.CONN_MODE_*: -1 no connection, 0 CMNET (any other mobile APN), 1 CMWAP,
     * 2 WLAN.
     */
    public int getConnectType() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConstValue.CONN_MODE_NEWAPN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConstValue.CONN_MODE_WLAN;
        }
        if (NetworkUtilities.isCmwap(mContext)) {
            return ConstValue.CONN_MODE_CMWAP;
        }
        return ConstValue.CONN_MODE_CMNET;
    }

    /**
     * True when a SIM card is inserted and ready.
     */
    public boolean getSIMState() {
        TelephonyManager tm = getTelephonyManager();
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Subscriber id, or "" when it cannot be read.
     */
    public String getIMSI() {
        try {
            TelephonyManager tm = getTelephonyManager();
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            LogUtils.w("SystemInfo", "no permission for IMSI: " + e.getMessage());
            return "";
        }
    }

    /**
     * Device id, or "" when it cannot be read.
     */
    public String getIMEI() {
        try {
            TelephonyManager tm = getTelephonyManager();
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtils.w("SystemInfo", "no permission for IMEI: " + e.getMessage());
            return "";
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
