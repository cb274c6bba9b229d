package com.chinamobile.icloud.im.sync.platform;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.chinamobile.icloud.im.sync.model.ContactInfo;
import com.chinamobile.icloud.im.sync.model.PhoneKind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing of the cloud's replies: JSON-RPC replies of the login calls, and contacts carried as
 * vCard 3.0 text.
 */
public class VCardParser {

    /**
     * Parses a JSON object, or returns null when the text is empty or not a JSON object.
     */
    public static JSONObject getJsonObj(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Flattens a JSON-RPC reply into one map: the fields of "result" (and of objects nested in it)
     * and those of "error" ("code", "message"). A reply without "code" is a success. Returns null
     * for an empty or non-JSON reply, so that no failed request reads as a success.
     */
    public static HashMap<String, String> getLoginMap(String json) {
        JSONObject obj = getJsonObj(json);
        if (obj == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject result = obj.optJSONObject("result");
        if (result != null) {
            flatten(result, map);
        }
        JSONObject error = obj.optJSONObject("error");
        if (error != null) {
            flatten(error, map);
        }
        return map;
    }

    private static void flatten(JSONObject obj, HashMap<String, String> map) {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.opt(key);
            if (value instanceof JSONObject) {
                flatten((JSONObject) value, map);
            } else if (value != null && value != JSONObject.NULL) {
                map.put(key, value.toString());
            }
        }
    }

    /**
     * Writes one contact as a vCard 3.0 (name in N and FN, one TEL line per number).
     */
    public static String toVCard(ContactInfo contact) {
        String name = escape(contact.getName() == null ? "" : contact.getName());
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD\r\n");
        sb.append("VERSION:3.0\r\n");
        sb.append("N:").append(name).append(";;;;\r\n");
        sb.append("FN:").append(name).append("\r\n");
        for (PhoneKind phone : contact.getPhones()) {
            if (TextUtils.isEmpty(phone.getValue())) {
                continue;
            }
            sb.append("TEL;TYPE=").append(typeToVCard(phone.getType())).append(':')
                    .append(escape(phone.getValue())).append("\r\n");
        }
        sb.append("END:VCARD\r\n");
        return sb.toString();
    }

    /**
     * Reads the first vCard of the text (2.1 or 3.0): FN, else the parts of N, and the TEL lines.
     * Returns null when the text holds no vCard.
     */
    public static ContactInfo parseVCard(String vcard) {
        if (vcard == null) {
            return null;
        }
        // unfold: a line break followed by a space or tab continues the line
        String text = vcard.replace("\r\n", "\n").replace('\r', '\n')
                .replace("\n ", "").replace("\n\t", "");
        ContactInfo contact = null;
        String fn = null;
        String n = null;
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String[] params = line.substring(0, colon).split(";");
            String prop = params[0].toUpperCase(Locale.US);
            int dot = prop.lastIndexOf('.');
            if (dot >= 0) {
                prop = prop.substring(dot + 1); // group prefix, e.g. "item1.TEL"
            }
            String value = line.substring(colon + 1);
            if ("BEGIN".equals(prop) && "VCARD".equalsIgnoreCase(value.trim())) {
                contact = new ContactInfo();
            } else if (contact == null) {
                continue;
            } else if ("END".equals(prop)) {
                break;
            } else if ("FN".equals(prop)) {
                fn = unescape(value).trim();
            } else if ("N".equals(prop)) {
                n = nameFromN(value);
            } else if ("TEL".equals(prop)) {
                String number = unescape(value).trim();
                if (number.length() > 0) {
                    PhoneKind phone = new PhoneKind();
                    phone.setValue(number);
                    phone.setType(typeFromVCard(params));
                    contact.addPhone(phone);
                }
            }
        }
        if (contact != null) {
            contact.setName(!TextUtils.isEmpty(fn) ? fn : n);
        }
        return contact;
    }

    private static String nameFromN(String value) {
        // family;given;additional;prefix;suffix
        String[] parts = value.split("(?<!\\\\);", -1);
        String family = parts.length > 0 ? unescape(parts[0]).trim() : "";
        String given = parts.length > 1 ? unescape(parts[1]).trim() : "";
        String middle = parts.length > 2 ? unescape(parts[2]).trim() : "";
        if (isCjk(family + given + middle)) {
            return family + given + middle;
        }
        StringBuilder sb = new StringBuilder();
        for (String p : new String[] {given, middle, family}) {
            if (p.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    private static boolean isCjk(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    private static String typeToVCard(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            case Phone.TYPE_FAX_WORK:
                return "WORK,FAX";
            case Phone.TYPE_FAX_HOME:
                return "HOME,FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            default:
                return "VOICE";
        }
    }

    private static int typeFromVCard(String[] params) {
        Set<String> types = new HashSet<String>();
        for (int i = 1; i < params.length; i++) {
            String p = params[i].toUpperCase(Locale.US);
            if (p.startsWith("TYPE=")) {
                p = p.substring(5);
            }
            for (String t : p.split(",")) {
                types.add(t.trim());
            }
        }
        if (types.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        } else if (types.contains("FAX")) {
            return types.contains("WORK") ? Phone.TYPE_FAX_WORK : Phone.TYPE_FAX_HOME;
        } else if (types.contains("PAGER")) {
            return Phone.TYPE_PAGER;
        } else if (types.contains("WORK")) {
            return Phone.TYPE_WORK;
        } else if (types.contains("HOME")) {
            return Phone.TYPE_HOME;
        }
        return Phone.TYPE_OTHER;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
