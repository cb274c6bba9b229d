package server;

import java.io.IOException;

/**
 * The version check (GetInfoThread: GET PisaController's version address + "/version"), answered
 * with the XML that XMLParser.parseVersion reads. The client's version is the last "_"-part of its
 * HW_SOFTWARE header ("PIMClient_Android_OsUse_V1.0.8"); when the offered version is newer,
 * ForceUpdateFlag is "0" (or "1" when forced), else "2" (no update).
 */
public class VersionService {
    static final String PATH = "/version";

    private volatile String offered = "1.0.0";
    private volatile boolean force;

    /** The version offered; force makes the update urged (flag "1"). */
    public void offer(String version, boolean force) {
        this.offered = version;
        this.force = force;
    }

    void handle(ReplacementServer.Call c) throws IOException {
        String software = c.ex.getRequestHeaders().getFirst("HW_SOFTWARE");
        String client = software == null ? "0" : software.substring(software.lastIndexOf('_') + 1);
        String version = offered;
        String flag = compare(version, client) > 0 ? (force ? "1" : "0") : "2";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>"
                + "<ForceUpdateFlag>" + flag + "</ForceUpdateFlag>"
                + "<SoftVersion>" + version + "</SoftVersion>"
                + "<ReleaseDate>2024-01-01</ReleaseDate>"
                + "<Description>新版本 " + version + "</Description>"
                + "<DownloadURL>" + c.base() + UpdateService.filePath("client-" + version + ".apk")
                + "</DownloadURL>"
                + "<ServiceInfo>-</ServiceInfo>"
                + "</Data>";
        c.reply(200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
    }

    /** Compares dotted versions by number ("V1.0.10" > "1.0.9"); a leading "V" is ignored. */
    static int compare(String a, String b) {
        String[] x = a.replaceFirst("^[vV]", "").split("\\.");
        String[] y = b.replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] p, int i) {
        try {
            return i < p.length ? Integer.parseInt(p[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
