package com.chinamobile.contacts.im.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Number helpers for matching call-log numbers against contacts.
 */
public class PhoneNumUtilsEx {

    /**
     * Digits compared from the end of a number; 11 covers a whole mainland mobile number.
     */
    private static final int MIN_MATCH = 11;

    /**
     * Keeps only the digits. With trimCountryCode, a leading 86 or 0086 in front of an 11-digit
     * mobile number is dropped as well, e.g. "+86 138-0013-8000" gives "13800138000".
     */
    public static String onlyKeepDigits(String number, boolean trimCountryCode) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        String digits = sb.toString();
        if (trimCountryCode) {
            if (digits.length() == 15 && digits.startsWith("00861")) {
                digits = digits.substring(4);
            } else if (digits.length() == 13 && digits.startsWith("861")) {
                digits = digits.substring(2);
            }
        }
        return digits;
    }

    /**
     * Strips separators (spaces, dashes, brackets); null when nothing dialable with a digit is
     * left.
     */
    public static String numberFilter(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String stripped = PhoneNumberUtils.stripSeparators(number);
        if (TextUtils.isEmpty(stripped) || TextUtils.isEmpty(onlyKeepDigits(stripped, false))) {
            return null;
        }
        return stripped;
    }

    /**
     * The last MIN_MATCH digits of the number.
     */
    public static String getMinMatchNumber(String number) {
        String digits = onlyKeepDigits(number, false);
        if (digits == null) {
            return null;
        }
        return digits.length() > MIN_MATCH ? digits.substring(digits.length() - MIN_MATCH) : digits;
    }

    /**
     * The min-match digits reversed, the key form the platform uses for caller-id look-ups;
     * numbers that differ only in prefix or formatting give the same key.
     */
    public static String toCallerIDMinMatch(String number) {
        String minMatch = getMinMatchNumber(number);
        return minMatch == null ? null : new StringBuilder(minMatch).reverse().toString();
    }

    public static boolean compare(String a, String b) {
        return PhoneNumberUtils.compare(a, b);
    }
}
