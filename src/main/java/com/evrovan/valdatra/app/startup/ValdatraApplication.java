/*
 * Builds the app's service graph at process start and registers it in the ValdatraSystem registry,
 * either from onCreate or from initSDK when the app runs inside a host. Both entry points check
 * the process name and call initValdatraSystem. In the main process they then send a pingback,
 * register remote commands, start the uninstall supervisor and set up HmtSdkManager. initSysCore
 * must run first, because initSMS, initTelephony and initMisc read the fields it fills. Each
 * updatable service takes default info from UpdateHelper, keyed by UpdatableModules, and is
 * registered with DUM, which reacts to network changes.
 */
package com.evrovan.valdatra.app.startup;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.sg.valdatra.R;
import com.evrovan.hmt.sdk.manager.HmtSdkManager;
import com.evrovan.valdatra.app.bugreport.UncaughtExceptionHandler;
import com.evrovan.valdatra.app.misc.RomPingback;
import com.evrovan.valdatra.app.misc.smsreport.ReportCallLogTask;
import com.evrovan.valdatra.app.misc.smsreport.ReportComptiviteTask;
import com.evrovan.valdatra.app.misc.smsreport.ReportLLDXTask;
import com.evrovan.valdatra.app.misc.smsreport.ReportWLDXTask;
import com.evrovan.valdatra.app.phone.CallForwarding;
import com.evrovan.valdatra.app.search.telfare.TelFareQueryService;
import com.evrovan.valdatra.app.supervisor.UninstallSupervisor;
import com.evrovan.valdatra.app.sys.ValdatraDB;
import com.evrovan.valdatra.app.sys.ValdatraSystemImp;
import com.evrovan.valdatra.app.sys.SysInfoImp;
import com.evrovan.valdatra.app.util.ISettingCache;
import com.evrovan.valdatra.app.util.OS;
import com.evrovan.valdatra.app.util.SettingTable;
import com.evrovan.valdatra.app.util.Trace;
import com.evrovan.valdatra.core.broadcast.IBroadcastService;
import com.evrovan.valdatra.core.broadcast.LocalBroadcastService;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.setting.SharedPreferenceSetting;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.DefaultThreadingService;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.framework.bigram.ContactSearchService;
import com.evrovan.valdatra.framework.bigram.IContactSearchService;
import com.evrovan.valdatra.framework.blacklist.BlackListService;
import com.evrovan.valdatra.framework.blacklist.IBlackListService;
import com.evrovan.valdatra.framework.blocked.BlockedCallCacheService;
import com.evrovan.valdatra.framework.blocked.BlockedSMService;
import com.evrovan.valdatra.framework.blocked.BlockedService;
import com.evrovan.valdatra.framework.blocked.IBlockService;
import com.evrovan.valdatra.framework.blocked.preset.BlockPresetService;
import com.evrovan.valdatra.framework.blocked.preset.IBlockPresetService;
import com.evrovan.valdatra.framework.expanded.ExpandedNumberService;
import com.evrovan.valdatra.framework.mark.IMarkService;
import com.evrovan.valdatra.framework.mark.MarkService;
import com.evrovan.valdatra.framework.message.block.ClientNumberService;
import com.evrovan.valdatra.framework.message.block.IClientNumberService;
import com.evrovan.valdatra.framework.message.block.RegexService;
import com.evrovan.valdatra.framework.message.block.keyword.IKeywordService;
import com.evrovan.valdatra.framework.message.block.keyword.KeywordService;
import com.evrovan.valdatra.framework.network.DefaultHttpService;
import com.evrovan.valdatra.framework.network.DefaultNetworkStatusService;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.number.INumberIndentity;
import com.evrovan.valdatra.framework.number.NumberIdentityService;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.pingback.PingbackServiceImp;
import com.evrovan.valdatra.framework.rating.DefaultRatingService;
import com.evrovan.valdatra.framework.rating.IRatingService;
import com.evrovan.valdatra.framework.remote.IRemoteCommandService;
import com.evrovan.valdatra.framework.remote.RemoteCommandService;
import com.evrovan.valdatra.framework.report.DefaultReportService;
import com.evrovan.valdatra.framework.report.IReportService;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.navigation.NavigationService;
import com.evrovan.valdatra.framework.search.navigation.SearchService;
import com.evrovan.valdatra.framework.service.updatable.IUpdatableSvc;
import com.evrovan.valdatra.framework.telephony.DefaultContactService;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.query.INumberQueryService;
import com.evrovan.valdatra.framework.telephony.query.IOfficialNumberService;
import com.evrovan.valdatra.framework.telephony.query.NumberQueryService;
import com.evrovan.valdatra.framework.telephony.query.OfficialNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.DefaultLocalNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.DefaultPartnerNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.ILocalNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.IPartnerNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.PersonalityLocalNumber;
import com.evrovan.valdatra.framework.telephony.query.local.UniversalityLocalNumber;
import com.evrovan.valdatra.framework.telephony.region.IRegionService;
import com.evrovan.valdatra.framework.telephony.region.RegionService;
import com.evrovan.valdatra.framework.topic.ITopicService;
import com.evrovan.valdatra.framework.topic.TopicService;
import com.evrovan.valdatra.framework.update.DefaultDataUpdateManager;
import com.evrovan.valdatra.framework.update.UpdateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Application subclass that fills the ValdatraSystem service registry for each process. Processes
 * whose name ends in ":remote" or ":web" get only the core services; the main process gets the
 * full set.
 */
public class ValdatraApplication extends Application {
	/**
	 * Set only by getInstance. An instance made there is created with the constructor, not by the
	 * framework, so onCreate has not run on it and its fields stay null until initSDK is called on
	 * it.
	 */
	private static ValdatraApplication uniqueInstance = null;
	/**
	 * Version handed to ValdatraDB when the local database is opened. It is public so other code can
	 * read the same value.
	 */
	public static final int TARGET_DB_VERSION = 23;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. addConditionalTasks uses it as
	 * the period for the report tasks.
	 */
	private static int DEFAULT_PERIOD = 24 * 60 * 60 * 1000; // 1 day

	/**
	 * Services built in initSysCore are kept in fields so that the later init steps can pass them
	 * into the services that depend on them.
	 */
	private IContactService mContactService;
	private IPhoneNumberParser mPhoneNumberParser;
	private INetworkStatusService mNetworkStatusSvc;
	private IPingbackService mPingbackSvc;
	private ISettingService mSettingSvc;
	private HttpService mHttpSvc;
	private IThreadingService mThreadingSvc;
	private DefaultReportService mReportSvc;
	private NumberIdentityService mNumberIdentityService;
	/**
	 * The registry that initSysCore makes current; every addService call in this class adds to it.
	 */
	private ValdatraSystemImp SYS;
	private SysInfoImp SYS_INFO;
	/**
	 * Created only on the main-process path. finalize closes its database.
	 */
	private ValdatraDB DB_APP;
	/**
	 * Supplies the network task info for each endpoint that is passed into network-facing
	 * services.
	 */
	private NetworkTaskInfoManager NTIM;
	/**
	 * Created only in the main process, so initSMS, initTelephony and initMisc, which all register
	 * services with it, must run after initSysCore and never in a remote process.
	 */
	private DefaultDataUpdateManager DUM;

	/**
	 * Returns the cached instance. On the first call it creates one, and nothing but initSDK sets
	 * such an instance up.
	 */
	public static ValdatraApplication getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new ValdatraApplication();
		}
		return uniqueInstance;
	}

	/**
	 * 供SDK使用的启动方法
	 */
	public void initSDK(Context context) {
		// Runs first so that TestDefine, whose switches are read through TestSwitch when that
		// class first loads in addConditionalTasks, sees switches that have been initialized.
		TestSwitch.init(context);
		String curProcess = OS.getCurProcessName(context
				.getApplicationContext());
		Trace.DBGMSG(Log.DEBUG,
				"ValdatraApplication:onCreate(): " + curProcess);
		boolean isRemoteProcess = false;
		// A process name such as "pkg:web" or "pkg:remote" sets the flag to true, while the plain
		// main-process name leaves it false.
		if (curProcess.endsWith(":remote")
				|| curProcess
						.endsWith(":web")) {
			isRemoteProcess = true;
		}
		// Must come before the block below, which uses mPingbackSvc, NTIM and SYS as set up by
		// initSysCore.
		initValdatraSystem(isRemoteProcess, context);
		if (!isRemoteProcess) {
			mPingbackSvc.tryPingbackNow();
			registerRemoteCommand();
			UninstallSupervisor us = new UninstallSupervisor(
					context);
			us.startUninstallSupervisorAsync(false);
			
			//初始化SDK
			HmtSdkManager.getInstance().init(context);
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Same switch setup as initSDK, but here the Application itself is the context.
		TestSwitch.init(this);
		String curProcess = OS.getCurProcessName(getApplicationContext());
		Trace.DBGMSG(Log.DEBUG,
				"ValdatraApplication:onCreate(): " + curProcess);
		boolean isRemoteProcess = false;
		if (curProcess.endsWith(":remote")
				|| curProcess
						.endsWith(":web")) {
			isRemoteProcess = true;
		}
		// The crash handler is installed only in the main process, so the isRemoteProcess value
		// passed below is always false. Unlike onCreate, initSDK never installs it.
		if (!isRemoteProcess) {
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
			 getApplicationContext(), isRemoteProcess));
		}
		initValdatraSystem(isRemoteProcess, this);
		if (!isRemoteProcess) {
			mPingbackSvc.tryPingbackNow();
			registerRemoteCommand();
			UninstallSupervisor us = new UninstallSupervisor(
					this);
			us.startUninstallSupervisorAsync(false);
			
			//初始化SDK
			HmtSdkManager.getInstance().init(this);
		}
	}

	/**
	 * Core services are registered for every process. SMS, telephony and misc services are added
	 * only in the main process, since they depend on DB_APP, DUM and the parser, which only exist
	 * there.
	 */
	private void initValdatraSystem(boolean isRemote, Context context) {
		initSysCore(isRemote, context);
		if (!isRemote) {
			initSMS();
			initTelephony();
			initMisc();
		}
	}

	private void initSysCore(boolean isRemote, Context context) {
		NTIM = NetworkTaskInfoManager.getInst();
		// A single private preferences file, "AppSettingPre", backs both SYS_INFO and the
		// registered ISettingService.
		mSettingSvc = new SharedPreferenceSetting(context
				.getApplicationContext(), "AppSettingPre",
				Context.MODE_PRIVATE);
		SYS_INFO = new SysInfoImp(context.getApplicationContext(),
				mSettingSvc, R.raw.valdatra_channel_code,
				R.raw.valdatra_displayed_version);
		SYS = new ValdatraSystemImp(context.getApplicationContext(), SYS_INFO);

		// The registry is made current before any service is added, so anything that reads the
		// current system afterwards sees this instance fill up.
		ValdatraSystem.setCurrent(SYS);
		// INetworkStatusService 网络状态服务
		mNetworkStatusSvc = new DefaultNetworkStatusService(
				CallForwarding.isTeleCom(context.getApplicationContext()));
		SYS.addService(INetworkStatusService.class, mNetworkStatusSvc);
		mHttpSvc = new DefaultHttpService();
		SYS.addService(HttpService.class, mHttpSvc);
		// IThreadingService 线程服务
		mThreadingSvc = new DefaultThreadingService();
		SYS.addService(IThreadingService.class, mThreadingSvc);
		// IReportService 通用上报服务
		if (isRemote) {
			mReportSvc = new DefaultReportService(NTIM.getInfo(
					NTIM.ReportService).getHostApi(), mThreadingSvc);
			SYS.addService(IReportService.class, mReportSvc);
		}
		// ISettingService 设置服务
		SYS.addService(ISettingService.class, mSettingSvc);
		SYS.addService(IBroadcastService.class, new LocalBroadcastService(
				context.getApplicationContext()));
		if (!isRemote) {

			// DUM is built from the DataUpdate and UpdateSuccess task info. addConditionalTasks
			// later adds it as a network listener.
			DUM = new DefaultDataUpdateManager(
					NTIM.getInfo(NTIM.DataUpdate),
					NTIM.getInfo(NTIM.UpdateSuccess), mNetworkStatusSvc);
			// DB 应用本地数据库

			DB_APP = new ValdatraDB(context.getApplicationContext(),
					TARGET_DB_VERSION);
			SYS.addService(DB.class, DB_APP);
			mReportSvc = new DefaultReportService(NTIM.getInfo(
					NTIM.ReportService).getHostApi(), DB_APP, mThreadingSvc);
			SYS.addService(IReportService.class, mReportSvc);
			mPingbackSvc = new com.evrovan.valdatra.framework.pingback.PingbackServiceImp(
					NTIM.getInfo(NTIM.PingBack), DB_APP, mThreadingSvc);
			// The cast requires the pingback service to also implement OnNetworkChangedListener;
			// otherwise startup fails with a ClassCastException.
			mNetworkStatusSvc.addNetworkStatusChangeListener((OnNetworkChangedListener) mPingbackSvc);
			mPingbackSvc.registerPingbackContentProducer(new RomPingback());
			SYS.addService(IPingbackService.class, mPingbackSvc);
			RegionService rs = new RegionService();
			SYS.addService(IRegionService.class, rs);
			// The region service is registered and then starts initializing asynchronously;
			// PhoneNumberParser takes this same instance.
			rs.initAsync();
			mPhoneNumberParser = new PhoneNumberParser(rs);
			SYS.addService(IPhoneNumberParser.class, mPhoneNumberParser);
			mContactService = new DefaultContactService(SYS.getAppContext(),
					mPhoneNumberParser);
			SYS.addService(IContactService.class, mContactService);

			// Registered as a network listener as well as a service.
			mNumberIdentityService = new NumberIdentityService(
					NTIM.getInfo(NTIM.BatchSearchNumber), DB_APP);
			mNetworkStatusSvc.addNetworkStatusChangeListener(mNumberIdentityService);
			SYS.addService(INumberIndentity.class, mNumberIdentityService);

		}
	}

	/**
	 * The official, partner, local number and mark services must be created before
	 * NumberQueryService, which takes all of them plus the core services and DB_APP.
	 */
	private void initTelephony() {

		OfficialNumberService os = new OfficialNumberService(
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_OFFICIAL));
		DUM.registeUpdatableService(os);
		SYS.addService(IOfficialNumberService.class, os);

		BlockPresetService bps = new BlockPresetService(
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_BLOCK_PRESET));
		DUM.registeUpdatableService(bps);
		SYS.addService(IBlockPresetService.class, bps);

		DefaultPartnerNumberService pns = new DefaultPartnerNumberService(
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_PARTNER),
				DB_APP, defaultPartnerIcon());
		DUM.registeUpdatableService(pns);
		SYS.addService(IPartnerNumberService.class, pns);

		UniversalityLocalNumber bdlsDef = new UniversalityLocalNumber(
				UpdateHelper
						.getDefaultInfo(UpdatableModules.KEY_NUMBER_UNI));
		PersonalityLocalNumber bdls = new PersonalityLocalNumber(
				UpdateHelper
						.getDefaultInfo(UpdatableModules.KEY_NUMBER_PER));
		DefaultLocalNumberService lns = new DefaultLocalNumberService(
				bdlsDef, bdls);
		// Both getters are cast to IUpdatableSvc, so the objects they return must implement it.
		// Each half is registered with DUM separately.
		DUM.registeUpdatableService((IUpdatableSvc) lns.getUniversality());
		DUM.registeUpdatableService((IUpdatableSvc) lns.getPersonality());

		SYS.addService(ILocalNumberService.class, lns);

		// Mark data is uploaded through both the batch and the single endpoint, and achievements
		// are queried. The service listens for network changes and is updatable.
		MarkService markSvc = new MarkService(mNetworkStatusSvc,
				mPhoneNumberParser, mHttpSvc, mThreadingSvc,
				NTIM.getInfo(NTIM.MarkUploadBatch),
				NTIM.getInfo(NTIM.MarkUploadSingle),
				NTIM.getInfo(NTIM.QueryAchievement), DB_APP, 50,
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_DEFAULT_TAG));
		mNetworkStatusSvc.addNetworkStatusChangeListener(markSvc);
		DUM.registeUpdatableService(markSvc);
		SYS.addService(IMarkService.class, markSvc);
		SYS.addService(INumberQueryService.class, new NumberQueryService(
				NTIM.getInfo(NTIM.NumberQuery), mThreadingSvc, os,
				mPhoneNumberParser, mHttpSvc, mSettingSvc, pns, lns, markSvc,
				mNetworkStatusSvc, DB_APP));
	}

	private void initSMS() {
		// The contact search service wraps the contact service created in initSysCore.
		SYS.addService(IContactSearchService.class, new ContactSearchService(
				mContactService));

		ExpandedNumberService mExpandedNumberService = new ExpandedNumberService(
				UpdateHelper
						.getDefaultInfo(UpdatableModules.KEY_EXPANDED_NUMBER));
		DUM.registeUpdatableService(mExpandedNumberService);
		SYS.addService(ExpandedNumberService.class, mExpandedNumberService);

		KeywordService keywordService = new KeywordService(
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_KEYWORD));
		DUM.registeUpdatableService(keywordService);
		SYS.addService(IKeywordService.class, keywordService);
		ClientNumberService clientNumberService = new ClientNumberService(
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_CLIENT_NUMBER));
		DUM.registeUpdatableService(clientNumberService);
		SYS.addService(IClientNumberService.class, clientNumberService);
		// The blacklist service is registered first, and then its async initialization is started.
		BlackListService blackListService =  new BlackListService(
				DB_APP, mPhoneNumberParser, mContactService);
		SYS.addService(IBlackListService.class, blackListService);
	    blackListService.initAsync();

		RegexService regexService = new RegexService(
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_REGEX));
		DUM.registeUpdatableService(regexService);
		SYS.addService(RegexService.class, regexService);
	}

	/**
	 * Must run after initSysCore, since it uses DB_APP, mPingbackSvc, mReportSvc and DUM from
	 * there.
	 */
	private void initMisc() {
		SYS.addService(ISearchService.class, new SearchService(NTIM
				.getInfo(NTIM.SearchNumber), NTIM.getInfo(NTIM.SearchHint),
				NTIM.getInfo(NTIM.SearchNavi), mThreadingSvc));
		SYS.addService(ISettingCache.class, new SettingTable(DB_APP));

		TopicService topicSvc = new TopicService(NTIM.getInfo(NTIM.Topic),
				mPingbackSvc);

		SYS.addService(ITopicService.class, topicSvc);
		mNetworkStatusSvc.addNetworkStatusChangeListener(topicSvc);
		// The blocked service combines the call cache and the SMS cache, both backed by DB_APP.
		// Its SMS cache is passed on to two report tasks.
		IBlockService blockSvc = new BlockedService(new BlockedCallCacheService(DB_APP),new BlockedSMService(DB_APP));
		SYS.addService(IBlockService.class,blockSvc);
		// Runs only after the block service exists, because the report tasks need its SMS cache.
		addConditionalTasks(blockSvc);
		SYS.addService(IRatingService.class, new DefaultRatingService(DB_APP,
				NTIM.getInfo(NTIM.RatingComments), mHttpSvc));

		TelFareQueryService tfqSvc = new TelFareQueryService(
				UpdateHelper.getDefaultInfo(UpdatableModules.KEY_TEL_FARE_QUERY));
		DUM.registeUpdatableService(tfqSvc);
		SYS.addService(TelFareQueryService.class, tfqSvc);
		// The navigation service is registered for network changes before its async initialization
		// starts.
		NavigationService navSvc = new NavigationService(
				NTIM.getInfo(NTIM.FetchNavigation),UpdateHelper.getDefaultInfo(UpdatableModules.KEY_SEARCH_NAVIGATION));
		mNetworkStatusSvc.addNetworkStatusChangeListener(navSvc);
		navSvc.initAsync();
		SYS.addService(NavigationService.class, navSvc);
	}

	/**
	 * Called only from the main-process path, because it needs NTIM, mSettingSvc and
	 * mNetworkStatusSvc to be set.
	 */
	private void registerRemoteCommand() {
		// The two option names listed here are handed to the remote command service, along with
		// the settings service.
		ArrayList<String> options = new ArrayList<String>();
		options.add("user_plan_remote_option");
		options.add("ShareAppendInfo");
		RemoteCommandService rcs = new RemoteCommandService(NTIM.getInfo(NTIM.RemoteCommand),options,mSettingSvc);
		SYS.addService(IRemoteCommandService.class,rcs);
		mNetworkStatusSvc.addNetworkStatusChangeListener(rcs);
	}


	/**
	 * Registers mReportSvc and DUM as network listeners, then adds four periodic report tasks.
	 * With beNetTest false, the LLDX and WLDX tasks run every 86,400,000 ms; with it true, both
	 * run every 10,000 ms. The two conditions are written in opposite forms but give the same
	 * period.
	 */
	private void addConditionalTasks(IBlockService blockSvc) {
		//注册网络状态变化监听
		mNetworkStatusSvc.addNetworkStatusChangeListener(mReportSvc);
		//注册数据更新检测
		mNetworkStatusSvc.addNetworkStatusChangeListener(DUM);
		mReportSvc.register(new ReportCallLogTask(DEFAULT_PERIOD,false));
		mReportSvc.register(new ReportLLDXTask(blockSvc.getIBlockSMSV2Cache(),TestDefine.beNetTest ? 10000 : DEFAULT_PERIOD,false));
		mReportSvc.register(new ReportComptiviteTask(DEFAULT_PERIOD,false));
		mReportSvc.register(new ReportWLDXTask(blockSvc.getIBlockSMSV2Cache(),!TestDefine.beNetTest ? DEFAULT_PERIOD : 10000,true));
	}

	/**
	 * Builds a new map on each call, with six entries from integer ids to drawable resource ids.
	 * It is passed to DefaultPartnerNumberService.
	 */
	private Map<Integer, Integer> defaultPartnerIcon() {
		Map<Integer, Integer> defaultIcon = new HashMap<Integer, Integer>();
		defaultIcon.put(5036, R.drawable.valdatra_partner_shunfenyouxuan);
		defaultIcon.put(5035, R.drawable.valdatra_partner_shijijiayuan);
		defaultIcon.put(5034, R.drawable.valdatra_partner_rufengda);
		defaultIcon.put(5033, R.drawable.valdatra_parnter_yihaodian);
		defaultIcon.put(5030, R.drawable.valdatra_partner_shunfengkefu);
		defaultIcon.put(5029, R.drawable.valdatra_partner_shunfengkuaidi);
		return defaultIcon;
	}

	@Override
	public void onLowMemory() {
		// Only logs, then defers to the default behaviour.
		Trace.DBGMSG(Log.DEBUG, "ValdatraApplication:onLowMemory()");
		super.onLowMemory();
	}

	@Override
	protected void finalize() throws Throwable {
		// Any Exception, whether from closing the database or from super.finalize, is caught and
		// printed instead of propagating.
		try {
			Trace.DBGMSG(Log.DEBUG, "ValdatraApplication:finalize()");
			DB_APP.getDataBase().close();
			super.finalize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
