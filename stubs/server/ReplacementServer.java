// A replacement for the app's servers (contacts cloud, version check, number service and the
// framework's API hosts), which can't be had here. One JDK HTTP server on 127.0.0.1 answers the
// requests the code makes, in the formats it parses; the system property valdatra.server
// ("127.0.0.1:PORT") points every address of the app at it, so requests are told apart by path.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ReplacementServer {
    /** Contacts cloud: the JSON-RPC endpoint of GlobalAPIURLs.BASE_MCLOUD_URL. */
    public final CloudService cloud = new CloudService();
    /** Number service: marks and look-ups of the number SDK. */
    public final NumberService numbers = new NumberService();
    /** Data updates: the update list, the files it names and the success pings. */
    public final UpdateService updates = new UpdateService();
    /** Yellow-page search over the listing file: search, hint, detail. */
    public final SearchService search = new SearchService(numbers);
    /** Mark uploads and achievement, batch number info and the cloud number query of the framework. */
    public final NumberInfoService numberInfo = new NumberInfoService(numbers, search);
    /** Navigation, topic, reports, pingback, remote commands. */
    public final FrameworkService framework = new FrameworkService();
    /** The version check of PisaController. */
    public final VersionService version = new VersionService();

    private HttpServer http;
    private ExecutorService pool;

    /**
     * Starts listening on 127.0.0.1:port and returns the bound port. Port 0 takes the port of the valdatra.server
     * property when it is set (the app reads that setting once, so tests share its port), else any free port.
     */
    public synchronized int start(int port) throws IOException {
        String setting = System.getProperty("valdatra.server");
        if (port == 0 && setting != null) {
            port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(new Call(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                byte[] msg = String.valueOf(e).getBytes("UTF-8");
                exchange.sendResponseHeaders(500, msg.length);
                exchange.getResponseBody().write(msg);
            } finally {
                exchange.close();
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdown();
            http = null;
        }
    }

    /** "127.0.0.1:PORT", the value of the valdatra.server property that points the app here. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(Call c) throws IOException {
        String p = c.path;
        if (p.equals("/mcloud/json")) {
            c.json(cloud.handle(c.text()));
        } else if (p.equals("/sdk_query.php") || p.equals("/upload_number.php")) {
            numbers.handle(c);
        } else if (p.equals("/query_update.php") || p.equals("/reportDownload.php")
                || p.startsWith(UpdateService.FILES)) {
            updates.handle(c);
        } else if (p.equals("/search/search_number.php") || p.equals("/search/sug.php")
                || p.equals("/search/detail.php") || p.equals("/search/recommend_detail.php")) {
            search.handle(c);
        } else if (p.equals("/upload_single.php") || p.equals("/upload_batch.php") || p.equals("/achievement.php")
                || p.equals("/query_number.php") || p.equals("/batch_number.php")) {
            numberInfo.handle(c);
        } else if (p.equals("/navigation.php") || p.equals("/topic.php") || p.equals("/topic.png")
                || p.equals("/report.php") || p.equals("/pingback.php") || p.equals("/remote_command.php")) {
            framework.handle(c);
        } else if (p.equals(VersionService.PATH)) {
            version.handle(c);
        } else if (p.equals("/connect.html")) {
            c.text("ok"); // WlanProve's WLAN check: 200 means the phone is on the operator's WLAN
        } else if (p.equals("/token")) {
            // WlanProve's token (a plain stand-in): header "token" = Base64(token, U+0001, secret key)
            String token = UUID.randomUUID().toString().replace("-", "") + "\u0001"
                    + UUID.randomUUID().toString().replace("-", "");
            c.reply(200, "text/plain", new byte[0], Collections.singletonMap("token",
                    com.evrovan.hmt.sdk.util.Base64.encode(token.getBytes("UTF-8"))));
        } else {
            c.reply(404, "text/plain", ("no route for " + p).getBytes("UTF-8"));
        }
    }

    /** One request: its path, query, body, and the reply. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        final String rawQuery;
        private byte[] body;

        Call(HttpExchange ex) {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            rawQuery = ex.getRequestURI().getRawQuery();
        }

        /** The query parameter, URL-decoded; null when absent. */
        String param(String name) {
            return decode(raw(name, rawQuery));
        }

        /** The query parameter with only %XX escapes undone ('+' stays), as Base64 is sent raw. */
        String rawParam(String name) {
            String v = raw(name, rawQuery);
            return v == null ? null : decode(v.replace("+", "%2B"));
        }

        /** A form field of an application/x-www-form-urlencoded body, URL-decoded. */
        String formField(String name) throws IOException {
            return decode(raw(name, new String(body(), "UTF-8")));
        }

        byte[] body() throws IOException {
            if (body == null) {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }

        /** The body as text in the charset of its Content-Type (UTF-8 when none is named). */
        String text() throws IOException {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String charset = "UTF-8";
            int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                charset = type.substring(i + 8).split(";")[0].trim();
            }
            return new String(body(), charset);
        }

        /** http://host:port of this server as the client reached it. */
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        void json(String text) throws IOException {
            reply(200, "application/json; charset=UTF-8", text.getBytes("UTF-8"));
        }

        void text(String text) throws IOException {
            reply(200, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
        }

        void reply(int status, String type, byte[] data) throws IOException {
            reply(status, type, data, null);
        }

        void reply(int status, String type, byte[] data, Map<String, String> headers)
                throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
            }
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(data);
            }
        }

        private static String raw(String name, String query) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (key.equals(name)) {
                    return eq < 0 ? "" : pair.substring(eq + 1);
                }
            }
            return null;
        }

        private static String decode(String s) {
            try {
                return s == null ? null : URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the server until killed: args[0] the port (0 = any), args[1] optionally the folder of offered data files.
     * It serves the topic of topic.json.
     */
    public static void main(String[] args) throws Exception {
        ReplacementServer s = new ReplacementServer();
        s.framework.setTopic(new JSONObject(new String(Files.readAllBytes(FrameworkService.TOPIC.toPath()), "UTF-8")));
        if (args.length > 1) {
            s.updates.setFolder(new File(args[1]));
        }
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("replacement server on 127.0.0.1:" + port
                + "  (start the app with -Dvaldatra.server=127.0.0.1:" + port + ")");
    }
}
