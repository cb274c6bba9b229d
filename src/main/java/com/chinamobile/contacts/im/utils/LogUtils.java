package com.chinamobile.contacts.im.utils;

import android.util.Log;

/**
 * Log helper of the contacts part. A null tag or message is logged as "null" instead of failing.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "ICloud";

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    private static String msg(String msg) {
        return String.valueOf(msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), msg(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), msg(msg));
    }
}
