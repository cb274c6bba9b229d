package com.evrovan.valdatra.app.startup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.chinamobile.contacts.im.App;
import com.evrovan.hmt.sdk.manager.HmtSdkManager;
import com.evrovan.valdatra.app.search.telfare.TelFareQueryService;
import com.evrovan.valdatra.app.util.ISettingCache;
import com.evrovan.valdatra.core.broadcast.IBroadcastService;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.framework.bigram.IContactSearchService;
import com.evrovan.valdatra.framework.blacklist.IBlackListService;
import com.evrovan.valdatra.framework.blocked.IBlockService;
import com.evrovan.valdatra.framework.blocked.preset.IBlockPresetService;
import com.evrovan.valdatra.framework.expanded.ExpandedNumberService;
import com.evrovan.valdatra.framework.mark.IMarkService;
import com.evrovan.valdatra.framework.message.block.IClientNumberService;
import com.evrovan.valdatra.framework.message.block.RegexService;
import com.evrovan.valdatra.framework.message.block.keyword.IKeywordService;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.number.INumberIndentity;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.rating.IRatingService;
import com.evrovan.valdatra.framework.remote.IRemoteCommandService;
import com.evrovan.valdatra.framework.report.IReportService;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.navigation.NavigationService;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.query.INumberQueryService;
import com.evrovan.valdatra.framework.telephony.query.IOfficialNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.ILocalNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.IPartnerNumberService;
import com.evrovan.valdatra.framework.telephony.region.IRegionService;
import com.evrovan.valdatra.framework.topic.ITopicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App.onCreate calls initSDK, which registers every service and starts the number SDK. */
@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {

    private static final Class<?>[] SERVICES = {
        INetworkStatusService.class, HttpService.class, IThreadingService.class, IReportService.class,
        ISettingService.class, IBroadcastService.class, DB.class, IPingbackService.class, IRegionService.class,
        IPhoneNumberParser.class, IContactService.class, INumberIndentity.class, IOfficialNumberService.class,
        IBlockPresetService.class, IPartnerNumberService.class, ILocalNumberService.class, IMarkService.class,
        INumberQueryService.class, IContactSearchService.class, ExpandedNumberService.class, IKeywordService.class,
        IClientNumberService.class, IBlackListService.class, RegexService.class, ISearchService.class,
        ISettingCache.class, ITopicService.class, IBlockService.class, IRatingService.class,
        TelFareQueryService.class, NavigationService.class, IRemoteCommandService.class,
    };

    @Test
    public void appStartRegistersEveryServiceAndStartsTheNumberSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        for (Class<?> service : SERVICES) {
            Object impl = ValdatraSystem.getCurrent().getService(service);
            assertNotNull(service.getSimpleName(), impl);
            assertTrue(service.getSimpleName(), service.isInstance(impl));
        }
        long until = System.currentTimeMillis() + 10000;
        while (!HmtSdkManager.getInstance().isInit() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(HmtSdkManager.getInstance().isInit());
    }
}
