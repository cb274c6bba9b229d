package com.chinamobile.contacts.im.utils;

/**
 * Mobile operator of a mainland number, found from its number segment.
 */
public class ContactsUtils {

    private static final String CMCC = "中国移动";
    private static final String UNICOM = "中国联通";
    private static final String TELECOM = "中国电信";
    private static final String BROADNET = "中国广电";

    private static final String[] CMCC_PREFIXES = {
            "134", "135", "136", "137", "138", "139", "147", "148", "150", "151", "152", "157",
            "158", "159", "165", "172", "178", "182", "183", "184", "187", "188", "195", "197",
            "198", "1703", "1705", "1706"
    };

    private static final String[] UNICOM_PREFIXES = {
            "130", "131", "132", "145", "146", "155", "156", "166", "167", "171", "175", "176",
            "185", "186", "196", "1704", "1707", "1708", "1709"
    };

    private static final String[] TELECOM_PREFIXES = {
            "133", "149", "153", "162", "173", "174", "177", "180", "181", "189", "190", "191",
            "193", "199", "1349", "1700", "1701", "1702"
    };

    private static final String[] BROADNET_PREFIXES = {
            "192"
    };

    /**
     * Operator name of an 11-digit mobile number (separators and a leading 86 are ignored), or ""
     * for any other number.
     */
    public static String queryMobileOperators(String number) {
        String digits = PhoneNumUtilsEx.onlyKeepDigits(number, true);
        if (digits == null || digits.length() != 11 || digits.charAt(0) != '1') {
            return "";
        }
        // Four-digit segments are checked first: they carve exceptions out of three-digit ones
        // (1349 is a Telecom segment inside Mobile's 134).
        String op = match(digits, 4);
        if (op == null) {
            op = match(digits, 3);
        }
        return op == null ? "" : op;
    }

    private static String match(String digits, int len) {
        String prefix = digits.substring(0, len);
        if (contains(TELECOM_PREFIXES, prefix)) {
            return TELECOM;
        }
        if (contains(CMCC_PREFIXES, prefix)) {
            return CMCC;
        }
        if (contains(UNICOM_PREFIXES, prefix)) {
            return UNICOM;
        }
        if (contains(BROADNET_PREFIXES, prefix)) {
            return BROADNET;
        }
        return null;
    }

    private static boolean contains(String[] prefixes, String prefix) {
        for (String p : prefixes) {
            if (p.equals(prefix)) {
                return true;
            }
        }
        return false;
    }
}
