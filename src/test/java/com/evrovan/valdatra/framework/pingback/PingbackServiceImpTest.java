package com.evrovan.valdatra.framework.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.evrovan.valdatra.framework.SysCore;
import com.evrovan.valdatra.framework.WithServer;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A network change starts the pingback task (PeriodicalNetworkTaskScheduler): it runs only
 * when connected and its period has passed, its time moves on only when the server took the
 * counters, and the counters are cleared only then. Against the replacement server; no App
 * start-up needed (the core is built as initSDK builds it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PingbackServiceImpTest extends WithServer {
    private SysCore core;
    private final String run = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        core = new SysCore();
    }

    @Test
    public void countersGoOutOnNetworkChangeAndAreClearedOnlyOnOk() throws Exception {
        final IPingbackService pb = core.pingback;
        // marks this run's pingbacks (other runs may reach the same port)
        pb.registerPingbackContentProducer(new IPingbackContentProducer() {
            @Override
            public Map<String, String> producePingbackContent() {
                return Collections.singletonMap("run", run);
            }
        });
        pb.increamentPingBackCount("UN");
        pb.increamentPingBackCount("UN");
        pb.addPingBackCount("ADN", 3);
        pb.addPingBackContent("YP_SC_NULL", "kw", false);

        // offline (the start-up event and a change): nothing is sent
        core.networkChanged();
        core.awaitIdle();
        assertEquals(0, mine().size());

        // online but the server can't be reached: the counters stay, the time does not move
        int port = Integer.parseInt(server.address().substring(server.address().indexOf(':') + 1));
        server.stop();
        try {
            core.wifi();
            core.networkChanged();
            core.awaitIdle();
        } finally {
            server.start(port);
        }

        // so the next change sends them all
        core.networkChanged();
        List<String> sent = awaitPingback(1);
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("UN=2", "ADN=3", "YP_SC_NULL=kw")));
        assertTrue(sent.toString(), sent.contains("rom_os=" + android.os.Build.VERSION.RELEASE + "_"
                + android.os.Build.VERSION.SDK_INT));

        // the ok reply moved the time on: within the period a change sends nothing
        pb.increamentPingBackCount("UN");
        core.networkChanged();
        core.awaitIdle();
        assertEquals(1, mine().size());

        // a period later only what came after the ok reply goes out: the sent counters were cleared
        networkChangedAPeriodLater();
        sent = awaitPingback(2);
        assertTrue(sent.toString(), sent.contains("UN=1"));
        assertFalse(sent.toString(), sent.toString().contains("ADN"));
        assertFalse(sent.toString(), sent.toString().contains("YP_SC_NULL"));
    }

    @Test
    public void contentAddedDuringASendStaysAndOnlyItGoesOutNext() throws Exception {
        final IPingbackService pb = core.pingback;
        final boolean[] once = { true };
        pb.registerPingbackContentProducer(new IPingbackContentProducer() {
            @Override
            public Map<String, String> producePingbackContent() {
                if (once[0]) { // runs after the table was read, before the sent items are removed
                    once[0] = false;
                    pb.addPingBackContent("YP_SC_NULL", "kw2", false);
                }
                return Collections.singletonMap("run", run);
            }
        });
        pb.addPingBackContent("YP_SC_NULL", "kw1", false);
        core.wifi();
        core.networkChanged();
        List<String> sent = awaitPingback(1);
        assertTrue(sent.toString(), sent.contains("YP_SC_NULL=kw1"));
        core.awaitIdle();
        networkChangedAPeriodLater();
        sent = awaitPingback(2);
        assertTrue(sent.toString(), sent.contains("YP_SC_NULL=kw2"));
    }

    /** A network change after the pingback period has passed since the last accepted send. */
    private void networkChangedAPeriodLater() {
        NetworkTaskInfo info = core.ntim.getInfo(NetworkTaskInfoManager.PingBack);
        core.settings.setLong(info.getTimeKeeperKey(),
                System.currentTimeMillis() - info.getPeriodMillis() - 1000);
        core.networkChanged();
    }

    /** The pingbacks of this run that the server received. */
    private List<String> mine() {
        List<String> mine = new ArrayList<String>();
        for (String p : server.framework.pingbacks()) {
            if (Arrays.asList(p.split("&")).contains("run=" + run)) {
                mine.add(p);
            }
        }
        return mine;
    }

    /** Waits for the n-th pingback of this run and returns its items. */
    private List<String> awaitPingback(final int n) throws Exception {
        SysCore.await("pingback " + n, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine().size() >= n;
            }
        });
        List<String> all = mine();
        assertEquals(n, all.size());
        return Arrays.asList(all.get(n - 1).split("&"));
    }
}
