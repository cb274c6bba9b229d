package com.chinamobile.contacts.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chinamobile.contacts.im.NumberScreens;
import com.evrovan.hmt.sdk.manager.HMTNumber;
import com.evrovan.hmt.sdk.manager.HmtSdkManager;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.coding.ZipCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;
import com.evrovan.valdatra.framework.WithServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * MarkNumberInfoLoader.updateLocal asks the update host through HmtSdkManager, downloads the
 * newer local number data the server offers and installs it; a look-up then finds a number that
 * only the new data holds, and the server gets the success ping.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkNumberInfoLoaderTest extends WithServer {
    private static final String NEW_NUMBER = "02066668888";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updateLocalInstallsTheServersNewerNumberData() throws Exception {
        // the framework's own data update runs at start-up; it finds nothing to install
        // before the server offers the new data below
        final ISettingService settings = ValdatraSystem.getCurrent().getService(ISettingService.class);
        NumberScreens.await("the start-up update check", () -> settings.getLong("tk_data_update", 0) > 0);

        // version 1 of the personal local number data (none bundled: 0), as the server offers it: a
        // zip of the index, the tag list and one number file, each gzip'd and encrypted as the
        // app's data files are
        File folder = tmp.newFolder("updates");
        File version = new File(folder, "kNumberInfo/1");
        version.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(version, "numinfo1.zip")))) {
            entry(zip, "index.txt.gz", "{\"numFiles\":[{\"file\":\"m0\",\"from\":\"0\",\"to\":\"99999999999\"}]}");
            entry(zip, "tag.txt.gz", "快递\t1\n诈骗\t2\n");
            entry(zip, "m0.gz", NEW_NUMBER + "\t2\t321\n");
        }
        server.updates.setFolder(folder);
        NumberScreens.awaitSdk();
        final HmtSdkManager sdk = HmtSdkManager.getInstance();
        assertNull(sdk.checkNumberFromLocal(NEW_NUMBER));

        MarkNumberInfoLoader.updateLocal();
        NumberScreens.await("the new number data", () -> sdk.checkNumberFromLocal(NEW_NUMBER) != null);
        HMTNumber found = sdk.checkNumberFromLocal(NEW_NUMBER);
        assertEquals("诈骗", found.getMarkContent());
        assertEquals(321, found.getMarkNumber());
        assertEquals(HMTNumber.LOCAL_MARK, found.getType());
        NumberScreens.await("the success ping", () -> server.updates.successes().contains("kNumberInfo=1"));
        assertTrue(sdk.getLocalNumberVersion().contains("kNumberInfo=1"));
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(new CryptoCoding().encode(new ZipCoding().encode(text.getBytes("UTF-8"))));
        zip.closeEntry();
    }
}
