package com.evrovan.valdatra.framework.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.evrovan.valdatra.app.startup.UpdatableModules;
import com.evrovan.valdatra.core.util.coding.ZipCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;
import com.evrovan.valdatra.framework.SysCore;
import com.evrovan.valdatra.framework.WithServer;
import com.evrovan.valdatra.framework.telephony.PhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;
import com.evrovan.valdatra.framework.telephony.query.OfficialNumberService;
import com.evrovan.valdatra.framework.telephony.region.RegionService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On a network change DefaultDataUpdateManager asks the update host, downloads the newer
 * data the server offers (UpdateWorker) and hands it to the service, whose downloaded file then
 * replaces the default asset. OfficialNumberService and the manager are built and joined as
 * initSDK does (no App start-up needed); against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultDataUpdateManagerTest extends WithServer {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void networkChangeInstallsNewerServerDataInPlaceOfTheDefault() throws Exception {
        SysCore core = new SysCore();
        DefaultDataUpdateManager dum = new DefaultDataUpdateManager(
                core.ntim.getInfo(NetworkTaskInfoManager.DataUpdate),
                core.ntim.getInfo(NetworkTaskInfoManager.UpdateSuccess), core.network);
        final OfficialNumberService official = new OfficialNumberService(
                UpdateHelper.getDefaultInfo(UpdatableModules.KEY_OFFICIAL));
        dum.registeUpdatableService(official);
        core.network.addNetworkStatusChangeListener(dum);
        PhoneNumberParser parser = new PhoneNumberParser(new RegionService());

        // the server offers version 2 of the official numbers
        File v2 = new File(tmp.getRoot(), UpdatableModules.KEY_OFFICIAL + "/2/official_tel.data");
        v2.getParentFile().mkdirs();
        Files.write(v2.toPath(), new CryptoCoding().encode(new ZipCoding().encode(
                "快递官网\t95105\t快递\n".getBytes("UTF-8"))));
        server.updates.setFolder(tmp.getRoot());
        int pings = server.updates.successes().size();

        // offline: the default data stays
        core.networkChanged();
        core.awaitIdle();
        assertEquals("1", official.getCurrentInfo().getVersion());
        assertEquals("中国移动客服", title(official, parser, "10086"));

        // online: the newer data is fetched and replaces the default
        core.wifi();
        core.networkChanged();
        SysCore.await("official numbers version 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(official.getCurrentInfo().getVersion());
            }
        });
        assertEquals("快递官网", title(official, parser, "95105"));
        assertNull(title(official, parser, "10086"));
        assertTrue(new File(core.sys.getDataRootDirectory(), "official_tel.data").isFile());
        SysCore.await("success ping", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.updates.successes().size() > pings;
            }
        });
        assertEquals(UpdatableModules.KEY_OFFICIAL + "=2",
                server.updates.successes().get(server.updates.successes().size() - 1));
    }

    private static String title(OfficialNumberService svc, PhoneNumberParser parser, String number) {
        OfficialNumber n = svc.query(parser.parse(number));
        return n == null ? null : n.getOffisialTitle();
    }
}
