package server;

import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework's number side. Its requests name no device, so a device is the client's address.
 * upload_single.php (num, action upload|cancel, mark_type 0|1, tag URL-encoded once more, POST
 * "audio" for type 1) and upload_batch.php (mark_type 0: nums = Base64Crypto("n=tag&..."), tags
 * URL-encoded; mark_type 1: POST audio_&lt;n&gt;) keep text marks with the number SDK's marks
 * (NumberService) and audio marks here; they and achievement.php answer {Result, UploadAmount,
 * HelpAmount, SucceedInfo, rank_nation}. query_number.php (num, qt, lat, lon) answers in
 * NumberQueryParser's forms: the listing's entry (type 1, Tag = name, source = category), else the
 * marks (type 2, Tag, Amount), else type 0 with no NumInfo; batch_number.php (nums "n1,n2,")
 * answers {data:{n: that JSON text with an "icon"}}. Replies are coded Base64Crypto.
 */
public class NumberInfoService {
    private final Base64CryptoCoding coding = new Base64CryptoCoding();
    private final NumberService numbers;
    private final SearchService search;
    /** Audio marks: device -> number -> audio. */
    private final Map<String, Map<String, byte[]>> audio = new HashMap<String, Map<String, byte[]>>();

    NumberInfoService(NumberService numbers, SearchService search) {
        this.numbers = numbers;
        this.search = search;
    }

    void handle(ReplacementServer.Call c) throws IOException {
        String hid = "client@" + c.ex.getRemoteAddress().getAddress().getHostAddress();
        try {
            JSONObject reply;
            if (c.path.equals("/upload_single.php")) {
                reply = uploadSingle(c, hid);
            } else if (c.path.equals("/upload_batch.php")) {
                reply = uploadBatch(c, hid);
            } else if (c.path.equals("/achievement.php")) {
                reply = achievement(hid, 0);
            } else if (c.path.equals("/query_number.php")) {
                String num = c.param("num");
                if (num == null || num.length() == 0) {
                    c.reply(400, "text/plain", "no num".getBytes("UTF-8"));
                    return;
                }
                reply = query(num);
            } else {
                JSONObject data = new JSONObject();
                String nums = c.param("nums");
                for (String n : nums == null ? new String[0] : nums.split(",")) {
                    if (n.length() > 0) {
                        data.put(n, query(n).put("icon", "").toString());
                    }
                }
                reply = new JSONObject().put("data", data);
            }
            c.text(coding.encodeUTF8ToUTF8(reply.toString()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Who the number is: the listing's entry, else the marks kept, else unknown. */
    private JSONObject query(String number) throws IOException, JSONException {
        String[] entry = search.listed(number);
        if (entry != null) {
            return new JSONObject().put("type", 1).put("Tag", entry[0]).put("source", entry[1])
                    .put("hit", 1).put("mtime", search.listingTime()).put("mini", 0);
        }
        JSONObject mark = numbers.lookUp(number);
        if (mark.getInt("amount") > 0) {
            return new JSONObject().put("type", 2).put("Tag", mark.getString("tag"))
                    .put("Amount", mark.getInt("amount")).put("hit", 1)
                    .put("mtime", numbers.changed(number)).put("mini", 1);
        }
        return new JSONObject().put("type", 0).put("NumInfo", "").put("hit", 0)
                .put("mtime", numbers.changed(number)).put("mini", 1);
    }

    private JSONObject uploadSingle(ReplacementServer.Call c, String hid) throws IOException, JSONException {
        String num = c.param("num");
        String action = c.param("action");
        String tag = c.param("tag") == null ? "" : URLDecoder.decode(c.param("tag"), "UTF-8");
        boolean voice = "1".equals(c.param("mark_type"));
        if (num == null || num.length() == 0) {
            return failed();
        }
        if ("cancel".equals(action)) {
            if (voice) {
                removeAudio(hid, num);
            } else {
                numbers.removeMark(num, hid);
            }
        } else if (!"upload".equals(action)) {
            return failed();
        } else if (voice) {
            byte[] a = c.body().length == 0 ? null : audio(c.formField("audio"));
            if (a == null) {
                return failed();
            }
            putAudio(hid, num, a);
        } else if (tag.length() > 0) {
            numbers.addMark(num, hid, tag);
        } else {
            return failed();
        }
        return achievement(hid, 0);
    }

    private JSONObject uploadBatch(ReplacementServer.Call c, String hid) throws IOException, JSONException {
        int sent = 0;
        if ("1".equals(c.param("mark_type"))) {
            for (String pair : new String(c.body(), "UTF-8").split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? "" : URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                byte[] a = key.startsWith("audio_")
                        ? audio(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")) : null;
                if (a == null) {
                    return failed();
                }
                putAudio(hid, key.substring("audio_".length()), a);
                sent++;
            }
        } else {
            String nums = c.param("nums");
            byte[] plain = nums == null ? null : coding.decodeUTF8ToBytes(nums);
            if (plain == null) {
                return failed();
            }
            for (String pair : new String(plain, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                String tag = eq <= 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (tag.length() == 0) {
                    return failed();
                }
                numbers.addMark(pair.substring(0, eq), hid, tag);
                sent++;
            }
        }
        return achievement(hid, sent);
    }

    /** The device's marks (text and audio), the look-ups they answered and its rank. */
    private JSONObject achievement(String hid, int sent) throws JSONException {
        int marked = numbers.marksBy(hid) + audioCount(hid);
        int helped = numbers.helpsBy(hid);
        String info = (sent > 0 ? "已上传" + sent + "个标记，" : "") + "已标记" + marked + "个号码，帮助识别" + helped + "次";
        return new JSONObject().put("Result", 0).put("UploadAmount", marked).put("HelpAmount", helped)
                .put("SucceedInfo", info).put("rank_nation", numbers.rank(marked));
    }

    private static JSONObject failed() throws JSONException {
        return new JSONObject().put("Result", 1);
    }

    /** An audio field: Base64 of the audio, itself coded Base64Crypto as every form value is. */
    private byte[] audio(String field) throws UnsupportedEncodingException {
        byte[] b64 = field == null ? null : coding.decodeUTF8ToBytes(field);
        byte[] a = b64 == null ? null : Base64.decode(new String(b64, "UTF-8"));
        return a == null || a.length == 0 ? null : a;
    }

    private synchronized void putAudio(String hid, String number, byte[] a) {
        Map<String, byte[]> byNumber = audio.get(hid);
        if (byNumber == null) {
            byNumber = new HashMap<String, byte[]>();
            audio.put(hid, byNumber);
        }
        byNumber.put(number, a);
    }

    private synchronized void removeAudio(String hid, String number) {
        Map<String, byte[]> byNumber = audio.get(hid);
        if (byNumber != null) {
            byNumber.remove(number);
        }
    }

    private synchronized int audioCount(String hid) {
        Map<String, byte[]> byNumber = audio.get(hid);
        return byNumber == null ? 0 : byNumber.size();
    }
}
