package com.chinamobile.contacts.im.utils;

/**
 * Hex text of byte arrays.
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, e.g. {0x1f, 0xa0} gives "1FA0".
     */
    public static String toHexString(byte[] array) {
        char[] buf = new char[array.length * 2];
        int i = 0;
        for (byte b : array) {
            buf[i++] = HEX_DIGITS[(b >>> 4) & 0x0f];
            buf[i++] = HEX_DIGITS[b & 0x0f];
        }
        return new String(buf);
    }
}
