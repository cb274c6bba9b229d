package com.evrovan.valdatra.app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.coding.ZipCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;
import com.evrovan.valdatra.framework.SysCore;
import com.evrovan.valdatra.framework.WithServer;
import com.evrovan.valdatra.framework.blocked.preset.IBlockPresetService;
import com.evrovan.valdatra.framework.remote.IRemoteCommandService;
import com.evrovan.valdatra.framework.search.navigation.NavigationService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.topic.ITopicService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.UpdateService;

/**
 * The services that App's initSDK registers do their own work when the network comes
 * up, and initSDK starts the uninstall supervisor; against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest extends WithServer {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A network change brings newer data, reports, pingback, remote commands, topic and navigation. */
    @Test
    public void networkChangeRunsTheServicesWork() throws Exception {
        // the app started offline: the start-up network event finds nothing to do
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        idle();
        IBlockPresetService preset = service(IBlockPresetService.class);
        IPhoneNumberParser parser = service(IPhoneNumberParser.class);
        NavigationService navigation = service(NavigationService.class);
        ITopicService topics = service(ITopicService.class);
        IRemoteCommandService remote = service(IRemoteCommandService.class);
        assertNull(preset.query(parser.parse("95105")));
        String defaultHint = navigation.getEntireView().getHint();
        assertNull(topics.getTopic());

        // what the server has to offer
        File v2 = new File(tmp.getRoot(), UpdatableModules.KEY_BLOCK_PRESET + "/2/block_preset.data");
        v2.getParentFile().mkdirs();
        Files.write(v2.toPath(), new CryptoCoding().encode(new ZipCoding().encode("95105\t快递取件\n".getBytes("UTF-8"))));
        server.updates.setFolder(tmp.getRoot());
        File banner = new File(tmp.getRoot(), "topic/7.png");
        banner.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(banner)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String base = "http://" + server.address();
        server.framework.setTopic(new JSONObject().put("id", 7).put("title", "年货节").put("desc", "年货")
                .put("jmp_url", base + "/topic/7").put("sh", "年货").put("disp_type", 1).put("show_noti", 0)
                .put("pic_url", base + UpdateService.filePath("topic/7.png")));
        server.framework.setCommand("user_plan_remote_option", "1");
        // initSDK sent the pingback at start-up; a day later the next one is due
        ISettingService settings = service(ISettingService.class);
        String pingbackKey = NetworkTaskInfoManager.getInst().getInfo(NetworkTaskInfoManager.PingBack).getTimeKeeperKey();
        await("start-up pingback", () -> settings.getLong(pingbackKey, 0) > 0);
        settings.setLong(pingbackKey, System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1000);
        PingbackService.getInst().increamentPingBackCount("YP_SE");
        int reports = server.framework.reports().size();
        int pingbacks = server.framework.pingbacks().size();

        // the phone joins Wi-Fi
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        await("newer block preset data", () -> "快递取件".equals(preset.query(parser.parse("95105"))));
        assertTrue(new File(ctx.getFilesDir(), "block_preset.data").isFile());
        await("report", () -> server.framework.reports().size() > reports);
        assertTrue(server.framework.reports().get(reports).startsWith("1:"));
        await("pingback", () -> server.framework.pingbacks().size() > pingbacks);
        assertTrue(server.framework.pingbacks().get(pingbacks).contains("YP_SE"));
        await("remote command", () -> "1".equals(remote.getCommand("user_plan_remote_option", null)));
        await("topic", () -> topics.getTopic() != null);
        assertEquals("年货节", topics.getTopic().getTitle());
        assertTrue(new File(ctx.getFilesDir(), "topic/current.bmp").length() > 0);
        await("navigation", () -> "搜索快递、银行、机场、美食".equals(navigation.getEntireView().getHint()));
        assertTrue(!"搜索快递、银行、机场、美食".equals(defaultHint));
    }

    /** initSDK puts the supervisor executable in place and starts it. */
    @Test
    public void startUpStartsTheUninstallSupervisor() throws Exception {
        File supervisor = new File(ValdatraSystem.getCurrent().getDataRootDirectory(), "supervisor");
        await("supervisor in place", () -> supervisor.isFile() && supervisor.canExecute());
        byte[] asset = new byte[(int) supervisor.length()];
        ctx.getAssets().open("supervisor").read(asset);
        assertEquals(new String(asset, "UTF-8"), new String(Files.readAllBytes(supervisor.toPath()), "UTF-8"));
    }

    private static <T> T service(Class<T> type) {
        return ValdatraSystem.getCurrent().getService(type);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        SysCore.await(what, 15, done);
    }
}
