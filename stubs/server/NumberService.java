package server;

import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.valdatra.core.util.Native;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The number SDK's service: sdk_query.php (look-up) and upload_number.php (mark, cancel). The
 * request's "parames" is Base64(Native.encryptCommon(query)); the reply is
 * Base64(Native.encryptCommon(json)). Marks are kept per number and per device (hid): a device
 * has one mark on a number, so a look-up answers "amount people marked it as tag" for the tag
 * most devices gave.
 */
public class NumberService {
    private final Map<String, Map<String, String>> marks = new HashMap<String, Map<String, String>>();
    /** When each number's marks last changed (ms). */
    private final Map<String, Long> changed = new HashMap<String, Long>();
    /** How many look-ups each device's marks have answered. */
    private final Map<String, Integer> helps = new HashMap<String, Integer>();

    /** How many devices have marked the number with this tag. */
    public synchronized int markCount(String number, String tag) {
        int n = 0;
        Map<String, String> byDevice = marks.get(number);
        if (byDevice != null) {
            for (String t : byDevice.values()) {
                if (t.equals(tag)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Adds a mark as another device would ("hid" tells devices apart). */
    public synchronized void addMark(String number, String hid, String tag) {
        Map<String, String> byDevice = marks.get(number);
        if (byDevice == null) {
            byDevice = new LinkedHashMap<String, String>();
            marks.put(number, byDevice);
        }
        byDevice.put(hid, tag);
        changed.put(number, System.currentTimeMillis());
    }

    /** Drops the device's mark on the number. */
    synchronized void removeMark(String number, String hid) {
        Map<String, String> byDevice = marks.get(number);
        if (byDevice != null && byDevice.remove(hid) != null) {
            changed.put(number, System.currentTimeMillis());
        }
    }

    /** When the number's marks last changed, in seconds (0 = never marked). */
    synchronized long changed(String number) {
        Long t = changed.get(number);
        return t == null ? 0 : t / 1000;
    }

    /** How many numbers the device has marked. */
    synchronized int marksBy(String hid) {
        int n = 0;
        for (Map<String, String> byDevice : marks.values()) {
            if (byDevice.containsKey(hid)) {
                n++;
            }
        }
        return n;
    }

    /** How many look-ups the device's marks have answered. */
    synchronized int helpsBy(String hid) {
        Integer n = helps.get(hid);
        return n == null ? 0 : n;
    }

    /** A device's place among all marking devices when it has this many marks (1 = most). */
    synchronized int rank(int own) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Map<String, String> byDevice : marks.values()) {
            for (String hid : byDevice.keySet()) {
                Integer n = counts.get(hid);
                counts.put(hid, n == null ? 1 : n + 1);
            }
        }
        int rank = 1;
        for (int n : counts.values()) {
            if (n > own) {
                rank++;
            }
        }
        return rank;
    }

    void handle(ReplacementServer.Call c) throws IOException {
        Map<String, String> query = decodeQuery(c.rawParam("parames"));
        JSONObject reply;
        try {
            if (query == null || query.get("num") == null) {
                c.reply(400, "text/plain", "bad parames".getBytes("UTF-8"));
                return;
            }
            reply = c.path.equals("/sdk_query.php") ? lookUp(query.get("num")) : mark(query);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        c.text(Base64.encode(Native.encryptCommon(reply.toString())));
    }

    /** The look-up answer: the tag most devices gave the number and how many gave it. */
    synchronized JSONObject lookUp(String number) throws JSONException {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        String tag = "";
        int amount = 0;
        Map<String, String> byDevice = marks.get(number);
        if (byDevice != null) {
            for (String t : byDevice.values()) {
                Integer n = counts.get(t);
                counts.put(t, n == null ? 1 : n + 1);
                if (counts.get(t) > amount) {
                    amount = counts.get(t);
                    tag = t;
                }
            }
        }
        if (amount > 0) {
            // the devices that gave the answered tag helped this look-up
            for (Map.Entry<String, String> m : byDevice.entrySet()) {
                if (m.getValue().equals(tag)) {
                    Integer n = helps.get(m.getKey());
                    helps.put(m.getKey(), n == null ? 1 : n + 1);
                }
            }
        }
        // amount 0 with an empty tag reads as "nothing known" on the client
        return new JSONObject().put("amount", amount).put("tag", tag).put("rating", -1)
                .put("slogan", "").put("icon", "");
    }

    private synchronized JSONObject mark(Map<String, String> query) throws JSONException {
        String number = query.get("num");
        String hid = query.get("hid") == null ? "" : query.get("hid");
        String tag = query.get("tag");
        String action = query.get("action");
        int result = 1;
        if ("upload".equals(action) && tag != null && tag.length() > 0) {
            addMark(number, hid, tag);
            result = 0;
        } else if ("cancel".equals(action)) {
            removeMark(number, hid);
            result = 0;
        }
        return new JSONObject().put("Result", result);
    }

    /** The decrypted query string "k=v&k=v" as a map (values URL-decoded), null if undecodable. */
    private static Map<String, String> decodeQuery(String parames) throws UnsupportedEncodingException {
        byte[] plain = parames == null ? null : Native.decryptCommon(Base64.decode(parames));
        if (plain == null) {
            return null;
        }
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : new String(plain, "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
