package com.evrovan.valdatra.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrovan.valdatra.app.misc.RomPingback;
import com.evrovan.valdatra.app.phone.CallForwarding;
import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.evrovan.valdatra.app.startup.ValdatraApplication;
import com.evrovan.valdatra.app.sys.SysInfoImp;
import com.evrovan.valdatra.app.sys.ValdatraDB;
import com.evrovan.valdatra.app.sys.ValdatraSystemImp;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.setting.SharedPreferenceSetting;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.DefaultThreadingService;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.framework.network.DefaultHttpService;
import com.evrovan.valdatra.framework.network.DefaultNetworkStatusService;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.pingback.PingbackServiceImp;
import com.sg.valdatra.R;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ReplacementServer;

/**
 * For tests that need no App start-up: the core services built and registered the way
 * ValdatraApplication.initSysCore does (main process), and the phone's network switched with the
 * connectivity broadcast DefaultNetworkStatusService listens to.
 */
public final class SysCore {
    public final Context ctx = RuntimeEnvironment.getApplication();
    public final NetworkTaskInfoManager ntim = NetworkTaskInfoManager.getInst();
    public final ISettingService settings;
    public final ValdatraSystemImp sys;
    public final DefaultNetworkStatusService network;
    public final DB db;
    public final PingbackServiceImp pingback;
    private final CountingThreads threads = new CountingThreads();

    /** Builds the core with the phone offline (the start-up network event then finds no network). */
    public SysCore() {
        offline();
        settings = new SharedPreferenceSetting(ctx, "AppSettingPre", Context.MODE_PRIVATE);
        sys = new ValdatraSystemImp(ctx, new SysInfoImp(ctx, settings, R.raw.valdatra_channel_code,
                R.raw.valdatra_displayed_version));
        ValdatraSystem.setCurrent(sys);
        network = new DefaultNetworkStatusService(CallForwarding.isTeleCom(ctx));
        sys.addService(INetworkStatusService.class, network);
        sys.addService(HttpService.class, new DefaultHttpService());
        IThreadingService threads = this.threads;
        sys.addService(IThreadingService.class, threads);
        sys.addService(ISettingService.class, settings);
        db = new ValdatraDB(ctx, ValdatraApplication.TARGET_DB_VERSION);
        sys.addService(DB.class, db);
        pingback = new PingbackServiceImp(ntim.getInfo(NetworkTaskInfoManager.PingBack), db, threads);
        network.addNetworkStatusChangeListener((OnNetworkChangedListener) pingback);
        pingback.registerPingbackContentProducer(new RomPingback());
        sys.addService(IPingbackService.class, pingback);
    }

    /** No active network. */
    public void offline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** The phone on Wi-Fi. */
    public void wifi() {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Delivers a connectivity change as the phone does, and the main looper's pending work. */
    public void networkChanged() {
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The replacement server on the port of the one server setting; stop it after the class. */
    public static ReplacementServer startServer() throws Exception {
        return WithServer.start();
    }

    /** Runs the main looper until it and the background tasks (the app's threading service) are done. */
    public void awaitIdle() throws Exception {
        await("background tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads.busy.get() == 0;
            }
        });
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        await(what, 10, condition);
    }

    /** Runs the main looper and waits (up to the given seconds) until the condition holds. */
    public static void await(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** DefaultThreadingService that knows how many of its background tasks are queued or running. */
    private static final class CountingThreads extends DefaultThreadingService {
        final AtomicInteger busy = new AtomicInteger();

        @Override
        public void runBackgroundTask(final Runnable task) {
            busy.incrementAndGet();
            super.runBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        busy.decrementAndGet();
                    }
                }
            });
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
