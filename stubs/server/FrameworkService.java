package server;

import com.evrovan.valdatra.framework.network.Base64CryptoCoding;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework's own tasks. navigation.php (plain version) answers the navigation file when its
 * version is newer than the client's, else {}; topic.php (id coded Base64Crypto) the current topic
 * or {} for none, a pic_url that is a path of this server made whole; /topic.png the picture of
 * topic.json, the topic that main() serves. Plain stand-ins: report.php (type coded, form
 * "message") keeps the report and answers "success"; pingback.php (form "pingback" coded) keeps
 * the payload and answers {"status":"ok"}; remote_command.php (plain "remote_command" = names)
 * answers {"status":"ok", "data":{name:value}} with the values a test set. JSON replies are coded
 * Base64Crypto.
 */
public class FrameworkService {
    /** The topic the README's server serves, beside navigation.json; its pic_url is /topic.png. */
    static final File TOPIC = new File("stubs/server/topic.json");
    private static final File TOPIC_PICTURE = new File("stubs/server/topic.png");

    private final Base64CryptoCoding coding = new Base64CryptoCoding();
    private volatile File navigation = new File("stubs/server/navigation.json");
    private volatile JSONObject topic;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> pingbacks = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> commands = new ConcurrentHashMap<String, String>();

    /** The navigation file served (JSON with "version", "hint", "blocks"). */
    public void setNavigation(File navigation) {
        this.navigation = navigation;
    }

    /** The topic offered ({id,title,desc,pic_url,jmp_url,sh,disp_type,action,show_noti}); null for none. */
    public void setTopic(JSONObject topic) {
        this.topic = topic;
    }

    /** Sets the value of a remote command (e.g. "user_plan_remote_option"). */
    public void setCommand(String name, String value) {
        commands.put(name, value);
    }

    /** Reports received, each "type:message". */
    public List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** Pingback payloads received ("name=value&..."). */
    public List<String> pingbacks() {
        return new ArrayList<String>(pingbacks);
    }

    void handle(ReplacementServer.Call c) throws IOException {
        try {
            if (c.path.equals("/topic.png")) {
                c.reply(200, "image/png", Files.readAllBytes(TOPIC_PICTURE.toPath()));
                return;
            }
            if (c.path.equals("/report.php")) {
                reports.add(decode(c.param("type")) + ":" + c.formField("message"));
                c.text("success");
                return;
            }
            JSONObject reply;
            if (c.path.equals("/navigation.php")) {
                reply = navigation(c.param("version"));
            } else if (c.path.equals("/topic.php")) {
                JSONObject t = topic;
                reply = t == null ? new JSONObject() : t;
                if (reply.optString("pic_url").startsWith("/")) {
                    reply = new JSONObject(reply.toString()).put("pic_url", c.base() + reply.getString("pic_url"));
                }
            } else if (c.path.equals("/pingback.php")) {
                String payload = decode(c.formField("pingback"));
                if (payload == null) {
                    c.reply(400, "text/plain", "bad pingback".getBytes("UTF-8"));
                    return;
                }
                pingbacks.add(payload);
                reply = new JSONObject().put("status", "ok");
            } else {
                JSONObject data = new JSONObject();
                String names = c.param("remote_command");
                for (String name : names == null ? new String[0] : names.split(",")) {
                    if (commands.containsKey(name)) {
                        data.put(name, commands.get(name));
                    }
                }
                reply = new JSONObject().put("status", "ok").put("data", data);
            }
            c.text(coding.encodeUTF8ToUTF8(reply.toString()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject navigation(String have) throws IOException, JSONException {
        File f = navigation;
        if (f == null || !f.isFile()) {
            return new JSONObject();
        }
        JSONObject nav = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        long version = Long.parseLong(nav.optString("version", "0"));
        long client = 0;
        try {
            client = Long.parseLong(have);
        } catch (NumberFormatException e) {
            // no or odd version: the client gets the file
        }
        return version > client ? nav : new JSONObject();
    }

    private String decode(String coded) {
        byte[] plain = coded == null ? null : coding.decodeUTF8ToBytes(coded);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}
