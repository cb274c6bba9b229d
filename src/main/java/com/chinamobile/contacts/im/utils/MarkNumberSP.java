/*
 * Maps caller-chosen label names to strings in a preference store named "mark_strange_num", using
 * each label directly as the key.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MarkNumberSP {

    public static SharedPreferences getSP(Context context) {
        return CloudSharedPreferences.getSharedPreferences(context,
                "mark_strange_num");
    }
    
    public static void clearSPCache() {
    	CloudSharedPreferences.cleareSPCache("mark_strange_num");
    }


    /**
     * Replaces any value already stored under the same label; getMark returns null for a label
     * that was never saved.
     */
    public static void saveMark(Context context, String lableName, String mTruename) {
        CloudSharedPreferences.preferencesCommit(getSP(context).edit().putString(lableName, mTruename));
    }

    public static String getMark(Context context,String lableName){
        return getSP(context).getString(lableName, null);
    }
}
