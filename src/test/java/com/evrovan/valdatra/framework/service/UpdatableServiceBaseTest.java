package com.evrovan.valdatra.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.evrovan.valdatra.app.startup.UpdatableModules;
import com.evrovan.valdatra.app.sys.SysInfoImp;
import com.evrovan.valdatra.app.sys.ValdatraSystemImp;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.setting.SharedPreferenceSetting;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.coding.ZipCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.telephony.PhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;
import com.evrovan.valdatra.framework.telephony.query.OfficialNumberService;
import com.evrovan.valdatra.framework.telephony.region.RegionService;
import com.evrovan.valdatra.framework.update.UpdateHelper;
import com.sg.valdatra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * UpdatableServiceBase/SvcUpdater: a service's downloaded data is used only when the saved info's
 * version is strictly higher than the default of assets/update.xml. Checked through
 * OfficialNumberService, built as initSDK builds it (no App start-up needed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdatableServiceBaseTest {
    private Context ctx;
    private PhoneNumberParser parser;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ISettingService settings = new SharedPreferenceSetting(ctx, "AppSettingPre", Context.MODE_PRIVATE);
        ValdatraSystemImp sys = new ValdatraSystemImp(ctx, new SysInfoImp(ctx, settings,
                R.raw.valdatra_channel_code, R.raw.valdatra_displayed_version));
        ValdatraSystem.setCurrent(sys);
        sys.addService(ISettingService.class, settings);
        parser = new PhoneNumberParser(new RegionService());
    }

    @Test
    public void savedDataIsUsedOnlyWhenItsVersionIsStrictlyHigher() throws Exception {
        SvcInfo def = UpdateHelper.getDefaultInfo(UpdatableModules.KEY_OFFICIAL);
        assertEquals("1", def.getVersion());

        // nothing saved: the asset
        writeDownloadedFile("快递官网\t95105\t快递\n");
        OfficialNumberService svc = newService();
        assertSame(def, svc.getCurrentInfo());
        assertEquals("中国移动客服", title(svc, "10086"));
        assertNull(query(svc, "95105"));

        // saved with the same version: still the asset, the downloaded file is not read
        writeDownloadedFile("快递官网\t95105\t快递\n");
        svc.setUpdatedInfo(new SvcInfo(UpdatableModules.KEY_OFFICIAL, "1", new Date()));
        svc = newService();
        assertSame(def, svc.getCurrentInfo());
        assertEquals("中国移动客服", title(svc, "10086"));
        assertNull(query(svc, "95105"));

        // saved with a higher version: the downloaded file replaces the asset
        writeDownloadedFile("快递官网\t95105\t快递\n");
        svc.setUpdatedInfo(new SvcInfo(UpdatableModules.KEY_OFFICIAL, "2", new Date()));
        svc = newService();
        assertEquals("2", svc.getCurrentInfo().getVersion());
        assertEquals("快递官网", title(svc, "95105"));
        assertNull(query(svc, "10086"));

        // after an app upgrade a download that is not newer than the default is dropped with its info
        writeDownloadedFile("快递官网\t95105\t快递\n");
        svc.setUpdatedInfo(new SvcInfo(UpdatableModules.KEY_OFFICIAL, "1", new Date()));
        PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        pi.versionCode++;
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        svc = newService();
        assertEquals("中国移动客服", title(svc, "10086"));
        assertFalse(downloadedFile().exists());
        assertNull(svc.getUpdatedInfo());
        assertSame(def, svc.getCurrentInfo());
    }

    private OfficialNumberService newService() {
        return new OfficialNumberService(UpdateHelper.getDefaultInfo(UpdatableModules.KEY_OFFICIAL));
    }

    private OfficialNumber query(OfficialNumberService svc, String number) {
        return svc.query(parser.parse(number));
    }

    private String title(OfficialNumberService svc, String number) {
        OfficialNumber n = query(svc, number);
        return n == null ? null : n.getOffisialTitle();
    }

    private File downloadedFile() {
        return new File(ValdatraSystem.getCurrent().getDataRootDirectory(), "official_tel.data");
    }

    /** A downloaded data file in the service's coding (lines "site\tnumber\ttag", gzip, encrypted). */
    private void writeDownloadedFile(String lines) throws Exception {
        FileOutputStream out = new FileOutputStream(downloadedFile());
        try {
            out.write(new CryptoCoding().encode(new ZipCoding().encode(lines.getBytes("UTF-8"))));
        } finally {
            out.close();
        }
    }
}
