/*
 * Keeps small app settings in one preference store named "dialtacts", obtained through
 * CloudSharedPreferences on every call. Each setting pairs a private key constant with a getter
 * that supplies a default and a setter that writes through
 * CloudSharedPreferences.preferencesCommit. The class itself holds no state besides those key
 * constants.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MainSP {
    
    /**
     * Every accessor below goes through this method, so all keys share one store; values saved
     * under another store name would not be seen here.
     */
    public static SharedPreferences getSP(Context context) {
        return CloudSharedPreferences.getSharedPreferences(context,
                "dialtacts");
    }
    
    /**
     * Uses the same store name as getSP, so it concerns the store that every accessor in this
     * class reads and writes.
     */
    public static void clearSPCache() {
    	CloudSharedPreferences.cleareSPCache("dialtacts");
    }

    private static final String LAST_TAB_KEY = "last_manually_selected_tab";

    /**
     * The caller's default comes back until a tab has been saved; after that it is the int last
     * passed to saveLastSeletedTab.
     */
    public static int getLastSeletedTab(Context context, int defaultvalue) {
        return getSP(context).getInt(LAST_TAB_KEY, defaultvalue);
    }

    public static void saveLastSeletedTab(Context context, int tab) {
        CloudSharedPreferences.preferencesCommit(getSP(context).edit().putInt(LAST_TAB_KEY, tab));
    }
    
    /**
     * Both boolean flags in this class read false until they are first saved.
     */
    private static final String OFFNETWORKCODE_KEY = "isoff_network_code_value";
    public static boolean isOffNetworkCode(Context context){
    	return getSP(context).getBoolean(OFFNETWORKCODE_KEY, false);
    }
    
    public static void saveOffNetworkCode(Context context,boolean offNetwrokCode){
    	CloudSharedPreferences.preferencesCommit(getSP(context).edit().putBoolean(OFFNETWORKCODE_KEY, offNetwrokCode));
    }
    
    private static final String INSTALLPLUGIN_KEY = "is_isstall_plug_in";
    public static boolean isInstallPlugIn(Context context){
    	return getSP(context).getBoolean(INSTALLPLUGIN_KEY, false);
    }
    
    public static void saveInstallPlugIn(Context context,boolean isInstall){
    	CloudSharedPreferences.preferencesCommit(getSP(context).edit().putBoolean(INSTALLPLUGIN_KEY, isInstall));
    }
    
    /**
     * The three long timestamps here read 0 until first saved, so 0 stands for never recorded;
     * this class fixes no time unit.
     */
    private static final String LAST_DETECT_TIME_KEY_1DAY = "lastDetectTime1day";
    public static long getLastDetectTime1Day(Context context) {
        return getSP(context).getLong(LAST_DETECT_TIME_KEY_1DAY, 0);
    }

    public static void saveLastDetectTime1Day(Context context, long time) {
        CloudSharedPreferences.preferencesCommit(getSP(context).edit().putLong(LAST_DETECT_TIME_KEY_1DAY, time));
    }
    
    private static final String WIGETINFO_KEY = "widgetPreference3";
    public static String getWigetInfo(Context context) {
        // Returns null, not an empty string, when no widget info has been saved.
        return getSP(context).getString(WIGETINFO_KEY, null);
    }
    
    public static void saveWigetInfo(Context context, String wigetinfo) {
        CloudSharedPreferences.preferencesCommit(getSP(context).edit().putString(WIGETINFO_KEY,
                wigetinfo));
    }
    
    private static final String LAST_SYNC_CARD_TIME = "lastSyncCardTime2";
    public static long getLastSyncCardTime(Context context) {
        return getSP(context).getLong(LAST_SYNC_CARD_TIME, 0);
    }

    public static void saveLastSyncCardTime(Context context, long time) {
        CloudSharedPreferences.preferencesCommit(getSP(context).edit().putLong(LAST_SYNC_CARD_TIME, time));
    }
    
    private static final String LAST_RUN_DATA_TIME = "lastRunDataTime";
    public static long getLastRunDataTime(Context context) {
        return getSP(context).getLong(LAST_RUN_DATA_TIME, 0);
    }

    public static void saveLastRunDataTime(Context context, long time) {
        CloudSharedPreferences.preferencesCommit(getSP(context).edit().putLong(LAST_RUN_DATA_TIME, time));
    }
    

}
