package com.evrovan.valdatra.framework.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.chinamobile.contacts.im.NumberJobs;
import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.evrovan.valdatra.framework.SysCore;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ReplacementServer;

/**
 * J24: a network change starts the pingback task (PeriodicalNetworkTaskScheduler): it runs only
 * when connected and its period has passed, its time moves on only when the server took the
 * counters, and the counters are cleared only then. Against the replacement server; no App
 * start-up needed (the core is built as initSDK builds it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PingbackServiceImpTest {
    private static ReplacementServer server;
    private SysCore core;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NumberJobs.server();
    }

    @Before
    public void setUp() {
        core = new SysCore();
    }

    @Test
    public void countersGoOutOnNetworkChangeAndAreClearedOnlyOnOk() throws Exception {
        final IPingbackService pb = core.pingback;
        pb.increamentPingBackCount("UN");
        pb.increamentPingBackCount("UN");
        pb.addPingBackCount("ADN", 3);
        pb.addPingBackContent("YP_SC_NULL", "kw", false);
        final int before = server.framework.pingbacks().size();

        // offline (the start-up event and a change): nothing is sent
        core.networkChanged();
        Thread.sleep(500);
        assertEquals(before, server.framework.pingbacks().size());

        // online but the server can't be reached: the counters stay, the time does not move
        int port = Integer.parseInt(server.address().substring(server.address().indexOf(':') + 1));
        server.stop();
        try {
            core.wifi();
            core.networkChanged();
            Thread.sleep(1500);
        } finally {
            server.start(port);
        }

        // so the next change sends them all
        core.networkChanged();
        List<String> sent = awaitPingback(before + 1);
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("UN=2", "ADN=3", "YP_SC_NULL=kw")));
        assertTrue(sent.toString(), sent.contains("rom_os=" + android.os.Build.VERSION.RELEASE + "_"
                + android.os.Build.VERSION.SDK_INT));

        // the ok reply moved the time on: within the period a change sends nothing
        pb.increamentPingBackCount("UN");
        core.networkChanged();
        Thread.sleep(500);
        assertEquals(before + 1, server.framework.pingbacks().size());

        // a period later only what came after the ok reply goes out: the sent counters were cleared
        NetworkTaskInfo info = core.ntim.getInfo(NetworkTaskInfoManager.PingBack);
        core.settings.setLong(info.getTimeKeeperKey(),
                System.currentTimeMillis() - info.getPeriodMillis() - 1000);
        core.networkChanged();
        sent = awaitPingback(before + 2);
        assertTrue(sent.toString(), sent.contains("UN=1"));
        assertFalse(sent.toString(), sent.toString().contains("ADN"));
        assertFalse(sent.toString(), sent.toString().contains("YP_SC_NULL"));
    }

    /** Waits for the n-th pingback the server received and returns its items. */
    private List<String> awaitPingback(final int n) throws Exception {
        NumberJobs.await("pingback " + n, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.framework.pingbacks().size() >= n;
            }
        });
        List<String> all = server.framework.pingbacks();
        assertEquals(n, all.size());
        return Arrays.asList(all.get(n - 1).split("&"));
    }
}
