package h1tmp;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;

import com.evrovan.hmt.sdk.manager.HmtSdkManager;
import com.evrovan.valdatra.app.startup.ValdatraApplication;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.core.util.Native;
import com.evrovan.valdatra.core.util.coding.ZipCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.telephony.query.INumberQueryService;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H1SmokeTest {
    @Test
    public void initSdkAndCore() throws Exception {
        System.setProperty("valdatra.server", "127.0.0.1:1");
        Application app = RuntimeEnvironment.getApplication();
        ValdatraApplication.getInstance().initSDK(app);
        assertNotNull(ValdatraSystem.getCurrent().getService(HttpService.class));
        assertNotNull(ValdatraSystem.getCurrent().getService(IPingbackService.class));
        assertNotNull(ValdatraSystem.getCurrent().getService(INumberQueryService.class));
        final AtomicInteger events = new AtomicInteger();
        INetworkStatusService nss = ValdatraSystem.getCurrent().getService(INetworkStatusService.class);
        nss.addNetworkStatusChangeListener(new OnNetworkChangedListener() {
            public void onNetworkChanged(INetworkStatus s) { events.incrementAndGet(); }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.get());
        System.out.println("net connected=" + nss.currentNetworkStatus().isNetworkConnected() + " wifi=" + nss.currentNetworkStatus().wifiAvailable());

        final String[] got = new String[1];
        IThreadingService ts = ValdatraSystem.getCurrent().getService(IThreadingService.class);
        ts.runBackgroundTask(new BackgroundTask<String>() {
            protected String doWork() { return "ok"; }
            protected void onCompletion(String r, Throwable e, boolean c) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = r;
            }
        });
        for (int i = 0; i < 50 && got[0] == null; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
        assertEquals("ok", got[0]);

        assertEquals("hello 你好", new String(Native.decryptCommon(Native.encryptCommon("hello 你好")), "utf-8"));
        Base64CryptoCoding b = new Base64CryptoCoding();
        assertEquals("a=1&b=2", new String(b.decodeUTF8ToBytes(b.encodeUTF8ToUTF8("a=1&b=2")), "utf-8"));
        byte[] file = new CryptoCoding().encode(new ZipCoding().encode("x\ty\nz\tw\n".getBytes("utf-8")));
        assertEquals("x\ty\nz\tw\n", new ZipFileReader(new CryptoFileReader(new PlainFileReader())).readUTF8String(new ByteArrayInputStream(file)));
        ISettingService st = ValdatraSystem.getCurrent().getService(ISettingService.class);
        st.setInt("k", 3); assertTrue(st.contains("k")); assertEquals(3, st.getInt("k", 0));
        for (int i = 0; i < 100 && !HmtSdkManager.getInstance().isInit(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertTrue(HmtSdkManager.getInstance().isInit());
    }
}
