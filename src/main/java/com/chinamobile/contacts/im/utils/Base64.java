package com.chinamobile.contacts.im.utils;

/**
 * Base64 in the forms the callers use: text out of encode, bytes out of decode.
 */
public class Base64 {

    /**
     * Encodes without line breaks.
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    /**
     * flags as in android.util.Base64.
     */
    public static String encodeToString(byte[] data, int flags) {
        return android.util.Base64.encodeToString(data, flags);
    }
}
