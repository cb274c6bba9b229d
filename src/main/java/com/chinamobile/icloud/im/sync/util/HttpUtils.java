package com.chinamobile.icloud.im.sync.util;

import com.chinamobile.contacts.im.utils.ApplicationUtils;

/**
 * Digests and request ids of the cloud requests.
 */
public class HttpUtils {

    /** MD5 of the text, lower-case hex. */
    public static String MD5(String text) {
        return ApplicationUtils.encrypt("MD5", text);
    }

    /** SHA-1 of the text, lower-case hex (the password digest of auth/login). */
    public static String Sha1(String text) {
        return ApplicationUtils.encrypt("SHA-1", text);
    }

    /** A random JSON-RPC request id. */
    public static String generateString(int length) {
        return ApplicationUtils.generateString(length);
    }
}
