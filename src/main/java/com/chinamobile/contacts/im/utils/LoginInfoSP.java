/*
 * Reads and writes login state (user ids, name, password, session, login and binding flags,
 * mobile, net and charge values) in one preferences file obtained through CloudSharedPreferences
 * under the name "longin_info". Each getter and saver pair shares a key string, and each saver
 * opens its own editor and passes it to CloudSharedPreferences.preferencesCommit. saveAllData
 * writes ten keys through a single editor instead. upgradeUserSp copies a logged-in record from an
 * older "iContactInfo" file into this store and then sets the old file's login flag to false.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * All members are static and keep no state of their own; the data lives only in the preferences
 * file.
 */
public class LoginInfoSP {
    public static SharedPreferences getSP(Context context) {
        // clearSPCache passes the same file name, so both must change together.
        return CloudSharedPreferences.getSharedPreferences(context, "longin_info");
    }

    public static void clearSPCache() {
        CloudSharedPreferences.cleareSPCache("longin_info");
    }

    public static String getUser(Context context) {
        SharedPreferences memberShared = getSP(context);
        // "USER" is a separate key from "userid" read by getUserId, and it defaults to null where
        // getUserId defaults to "".
        return memberShared.getString("USER", null);
    }

    public static void saveUser(Context context, String userId) {
        Editor editor = getSP(context).edit();
        editor.putString("USER", userId);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getUserName(Context context) {
        SharedPreferences userNameShared = getSP(context);
        return userNameShared.getString("username", "");
    }

    public static void saveUserName(Context context, String mailName) {
        Editor editor = getSP(context).edit();
        editor.putString("username", mailName);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getPassword(Context context) {
        SharedPreferences passwordShared = getSP(context);
        return passwordShared.getString("password", "");
    }

    public static void savePassword(Context context, String password) {
        Editor editor = getSP(context).edit();
        editor.putString("password", password);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static boolean isLogin(Context context) {
        SharedPreferences loginShared = getSP(context);
        return loginShared.getBoolean("login", false);
    }

    public static void saveLogin(Context context, boolean isLogin) {
        Editor editor = getSP(context).edit();
        editor.putBoolean("login", isLogin);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static boolean isCheckedBunding(Context context) {
        SharedPreferences loginShared = getSP(context);
        return loginShared.getBoolean("checkedbunding", false);
    }

    public static void saveCheckedBunding(Context context, boolean isCheckedBunding) {
        Editor editor = getSP(context).edit();
        editor.putBoolean("checkedbunding", isCheckedBunding);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static boolean isBunding(Context context) {
        SharedPreferences bundingShared = getSP(context);
        return bundingShared.getBoolean("bunding", false);
    }

    public static void saveBunding(Context context, boolean isBunding) {
        Editor editor = getSP(context).edit();
        editor.putBoolean("bunding", isBunding);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getMobile(Context context) {
        SharedPreferences mobileShared = getSP(context);
        // The key is spelled "moblie" in getMobile, saveMobile and saveAllData; new code must use
        // the same spelling to reach stored values.
        return mobileShared.getString("moblie", "");
    }

    public static void saveMobile(Context context, String mobile) {
        Editor editor = getSP(context).edit();
        editor.putString("moblie", mobile);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getItem(Context context) {
        SharedPreferences itemShared = getSP(context);
        return itemShared.getString("item", "");
    }

    public static void saveItem(Context context, String item) {
        Editor editor = getSP(context).edit();
        editor.putString("item", item);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getUserId(Context context) {
        SharedPreferences userShared = getSP(context);
        return userShared.getString("userid", "");
    }

    public static void saveUserId(Context context, String userID) {
        Editor editor = getSP(context).edit();
        editor.putString("userid", userID);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getSession(Context context) {
        SharedPreferences sessionShared = getSP(context);
        return sessionShared.getString("session", "");
    }

    public static void saveSession(Context context, String session) {
        Editor editor = getSP(context).edit();
        editor.putString("session", session);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static void saveAllData(Context context, String userId, String name, String password, boolean isLogin, boolean isBunding, String mobile,
                                   String item, String userID, String session, boolean checkBunding) {
        // userId is stored under "USER" and userID under "userid", so callers must keep the
        // argument order. The uid value, mobilenet and mobilecharge keys are not touched here.
        Editor editor = getSP(context).edit();
        editor.putString("USER", userId);
        editor.putString("username", name);
        editor.putString("password", password);
        editor.putBoolean("login", isLogin);
        editor.putBoolean("bunding", isBunding);
        editor.putString("moblie", mobile);
        editor.putString("item", item);
        editor.putString("userid", userID);
        editor.putString("session", session);
        editor.putBoolean("checkedbunding", checkBunding);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getUidValue(Context context) {
        SharedPreferences mobileShared = getSP(context);
        // Defaults to null, unlike most string getters here, which default to "".
        return mobileShared.getString("login_uid_value", null);
    }

    public static void saveUidValue(Context context, String uidValue) {
        Editor editor = getSP(context).edit();
        editor.putString("login_uid_value", uidValue);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static void saveMobileNet(Context context, String mobileNet) {
        Editor editor = getSP(context).edit();
        editor.putString("mobilenet", mobileNet);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getMobileNet(Context context) {
        SharedPreferences mobileShared = getSP(context);
        return mobileShared.getString("mobilenet", null);
    }

    public static void saveMobileCharge(Context context, String mobileCharge) {
        Editor editor = getSP(context).edit();
        editor.putString("mobilecharge", mobileCharge);
        CloudSharedPreferences.preferencesCommit(editor);
    }

    public static String getMobileCharge(Context context) {
        SharedPreferences mobileShared = getSP(context);
        // The charge value is a string, and when nothing is stored it defaults to "0".
        return mobileShared.getString("mobilecharge", "0");
    }

    // 将旧版iContactInfo中的登录信息迁移到当前存储
    public static void upgradeUserSp(Context context) {
        // The old file is opened directly through Context with MODE_PRIVATE, not through
        // CloudSharedPreferences.
        SharedPreferences sp = context.getSharedPreferences("iContactInfo",
                Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("login", false);
        if (isLogin) {
            String userId = sp.getString("userid", "");
            String session = sp.getString("session", "");
            String username = sp.getString("username", "");
            // All three of userId, session and username must be non-empty; otherwise the method
            // returns and leaves both files unchanged.
            if (!isLogin || TextUtils.isEmpty(userId)
                    || TextUtils.isEmpty(session)
                    || TextUtils.isEmpty(username)) {
                return;
            }
            // Only login, userid, username and session are copied; password, mobile and the other
            // keys are not carried over.
            Editor editor = getSP(context).edit();
            editor.putBoolean("login", true);
            editor.putString("userid", userId);
            editor.putString("username", username);
            editor.putString("session", session);
            CloudSharedPreferences.preferencesCommit(editor);
            // The old flag is cleared only after the new store's editor has been handed to commit,
            // so a later call finds login false and copies nothing.
            editor = sp.edit();
            editor.putBoolean("login", false);
            CloudSharedPreferences.preferencesCommit(editor);
        }
    }
}
