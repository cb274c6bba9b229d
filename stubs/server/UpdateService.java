package server;

import com.evrovan.hmt.sdk.util.MD5Util;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data updates of the framework and the number SDK (DefaultDataUpdateManager, UpdateWorker).
 * A folder holds the updates as &lt;folder&gt;/&lt;key&gt;/&lt;version&gt;/&lt;file&gt;:
 * query_update.php gets module = Base64Crypto("key=version&...") and answers, coded the same way,
 * {key:{url,size,date,version,md5,file}} for each key whose newest folder version is newer than
 * the one sent; /files/... serves the folder's files (with Range); reportDownload.php records a
 * success ping ("key=version").
 */
public class UpdateService {
    static final String FILES = "/files/";

    private final Base64CryptoCoding coding = new Base64CryptoCoding();
    private final List<String> successes = Collections.synchronizedList(new ArrayList<String>());
    private volatile File folder;

    /** The folder the updates and other files are served from. */
    public void setFolder(File folder) {
        this.folder = folder;
    }

    /** The URL path of a file of the folder, e.g. for a topic picture: "/files/" + relative path. */
    public static String filePath(String relativePath) {
        return FILES + relativePath;
    }

    /** The "key=version" of each success ping received, oldest first. */
    public List<String> successes() {
        return new ArrayList<String>(successes);
    }

    void handle(ReplacementServer.Call c) throws IOException {
        if (c.path.startsWith(FILES)) {
            serveFile(c);
        } else if (c.path.equals("/reportDownload.php")) {
            byte[] done = c.param("module") == null ? null : coding.decodeUTF8ToBytes(c.param("module"));
            if (done == null) {
                c.reply(400, "text/plain", "bad module".getBytes("UTF-8"));
                return;
            }
            successes.add(new String(done, "UTF-8"));
            c.text(coding.encodeUTF8ToUTF8("{\"status\":\"ok\"}"));
        } else {
            byte[] module = c.param("module") == null ? null : coding.decodeUTF8ToBytes(c.param("module"));
            if (module == null) {
                c.reply(400, "text/plain", "bad module".getBytes("UTF-8"));
                return;
            }
            try {
                c.text(coding.encodeUTF8ToUTF8(updateList(new String(module, "UTF-8"), c.base()).toString()));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private JSONObject updateList(String module, String base) throws JSONException, IOException {
        JSONObject list = new JSONObject();
        File root = folder;
        for (String pair : module.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0 || root == null) {
                continue;
            }
            String key = pair.substring(0, eq);
            String have = pair.substring(eq + 1);
            File newest = null;
            File[] versions = new File(root, key).listFiles();
            for (int i = 0; versions != null && i < versions.length; i++) {
                File[] files = versions[i].listFiles();
                if (files != null && files.length == 1 && files[0].isFile()
                        && newer(versions[i].getName(), newest == null ? have : newest.getName())) {
                    newest = versions[i];
                }
            }
            if (newest != null) {
                File f = newest.listFiles()[0];
                byte[] content = Files.readAllBytes(f.toPath());
                list.put(key, new JSONObject()
                        .put("url", base + filePath(key + "/" + newest.getName() + "/" + f.getName()))
                        .put("size", content.length).put("date", f.lastModified())
                        .put("version", newest.getName()).put("md5", integrity(content))
                        .put("file", f.getName()));
            }
        }
        return list;
    }

    /** UpdateWorker's check: MD5 of the first and last 64 bytes (the content twice when shorter). */
    private static String integrity(byte[] content) {
        byte[] temp;
        if (content.length < 64) {
            temp = new byte[content.length * 2];
            System.arraycopy(content, 0, temp, 0, content.length);
            System.arraycopy(content, 0, temp, content.length, content.length);
        } else {
            temp = new byte[128];
            System.arraycopy(content, 0, temp, 0, 64);
            System.arraycopy(content, content.length - 64, temp, 64, 64);
        }
        return MD5Util.md5Encoding(temp);
    }

    /** Versions compare as numbers when both are, else as text. */
    private static boolean newer(String a, String b) {
        try {
            return Long.parseLong(a) > Long.parseLong(b);
        } catch (NumberFormatException e) {
            return a.compareTo(b) > 0;
        }
    }

    private void serveFile(ReplacementServer.Call c) throws IOException {
        String rel = c.path.substring(FILES.length());
        File root = folder;
        File f = root == null || rel.contains("..") ? null : new File(root, rel);
        if (f == null || !f.isFile()) {
            c.reply(404, "text/plain", ("no file " + rel).getBytes("UTF-8"));
            return;
        }
        byte[] content = Files.readAllBytes(f.toPath());
        String range = c.ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from > 0 && from < content.length) {
                byte[] rest = new byte[content.length - from];
                System.arraycopy(content, from, rest, 0, rest.length);
                c.reply(206, "application/octet-stream", rest, Collections.singletonMap(
                        "Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length));
                return;
            }
        }
        c.reply(200, "application/octet-stream", content);
    }
}
