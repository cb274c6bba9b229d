/*
 * Loads the search-box navigation tree (a hint, then blocks, then entries) and refreshes it from
 * the network. At init it parses the downloaded file if one exists, and otherwise the bundled
 * asset. Both go through the same reader and are parsed into NavigationEntireViewItem,
 * NavigationBlock and NavigationSubItemDynamic. A fetch can start from a network change through
 * the periodic scheduler, or on demand on a background thread. It sends the newest known version
 * and the recent call location, then stores the JSON reply compressed and encrypted and records
 * the reply's version. It also calls setUnInited, so getEntireView rebuilds mNaEntireViewItem
 * under the instance lock once checkInitAndUpgrade reports false.
 */
package com.evrovan.valdatra.framework.search.navigation;

import com.evrovan.valdatra.app.phone.CallLocationCollector;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.coding.ZipCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.Location.LocationInfo;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.service.PeriodicalNetworkTaskScheduler;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationService extends UpdatableServiceBase implements OnNetworkChangedListener {

	/**
	 * 网络更新的文件名
	 */
	private static final String UPDATED_NAVIGATTION = "navgation_data";
	/**
	 * 默认的文件名
	 */
	private static final String DEFAULT_NAVIGATION_DATA = "navigation.data";

	// 网络获取的任务定义
	private NetworkTaskInfo mTaskInfo;
	private PeriodicalNetworkTaskScheduler mTaskScheduler;

	/**
	 * Stored files are read through the crypto reader and then the zip reader. This mirrors
	 * doFetch, which zips the reply and then encrypts it, so changing one side without the other
	 * makes saved files unreadable.
	 */
	private FileReader mNavigationFileReader = new ZipFileReader(new CryptoFileReader(new PlainFileReader()));

	public NavigationService(NetworkTaskInfo info, SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
		mTaskInfo = info;
		// Runs FetchNavigationTask with the task's period and time-keeper key. It is driven by
		// runAsync from onNetworkChanged.
		mTaskScheduler = new PeriodicalNetworkTaskScheduler(new FetchNavigationTask(), info.getPeriodMillis(),
				info.getTimeKeeperKey());
	}

	@Override
	protected boolean checkInitAndUpgrade() {
		return super.checkInitAndUpgrade();
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		initNavigation();
	}

	/**
	 * 通过conf文件初始化对应的搜索框条目
	 */
	private void initNavigation() {
		// Resets first, so a failed parse of the downloaded file falls back to the asset. If both
		// fail the field stays null and getEntireView returns null.
		mNaEntireViewItem = null;
		if (FileUtil.isFileExist(getUpdateNavigationFile())) {
			mNaEntireViewItem = fullfillNavigationList(loadUpdateNavigation());
		}
		if (mNaEntireViewItem == null) {
			mNaEntireViewItem = fullfillNavigationList(loadDefaultNavigation());
		}
	}

	/**
	 * Returns null for null input or malformed JSON. A missing hint becomes "", and missing blocks
	 * give an item with no blocks. Any JSONException deeper in the tree discards the whole result
	 * rather than keeping a partial one.
	 */
	private NavigationEntireViewItem fullfillNavigationList(String navigation) {
		if (navigation == null) {
			return null;
		}
		NavigationEntireViewItem naEntireViewItem = new NavigationEntireViewItem();
		try {
			JSONObject naviJson = new JSONObject(navigation);
			String hint = JSON.getString(naviJson, "hint", "");
			naEntireViewItem.setHint(hint);
			JSONArray blocks = JSON.getArray(naviJson, "blocks", null);
			fullfillBlocks(blocks, naEntireViewItem);
		} catch (JSONException e) {
			// 如果有解析异常则直接放弃
			e.printStackTrace();
			naEntireViewItem = null;
		}
		return naEntireViewItem;
	}

	private void fullfillBlocks(JSONArray blocks, NavigationEntireViewItem naEntireViewItem) throws JSONException {
		if(blocks != null){
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject block = blocks.getJSONObject(i);
				NavigationBlock nvBlock = new NavigationBlock();
				String title = JSON.getString(block, "title", "");
				nvBlock.setTitle(title);
				// A block without "press_effect" gets 1.
				int pressEffect = JSON.getInt(block, "press_effect", 1);
				nvBlock.setPressEffect(pressEffect);
				JSONArray subs = JSON.getArray(block, "sub", null);
				fullfillSubs(subs, nvBlock);
				naEntireViewItem.addNewBlock(nvBlock);
			}
		}
	}
	
	private void fullfillSubs(JSONArray subs, NavigationBlock nvBlock) throws JSONException {
		if(subs != null){
			for (int i = 0; i < subs.length(); i++) {
				// Throws if an element is not an object, which makes fullfillNavigationList drop
				// the whole tree.
				JSONObject sub = subs.getJSONObject(i);
				nvBlock.addNavigationItem(createSubItem(sub));
			}
		}
	}
	
	/**
	 * Absent string fields become "" and absent ints become 0.
	 */
	private NavigationSubItemDynamic createSubItem(JSONObject sub) throws JSONException{
		NavigationSubItemDynamic item = new NavigationSubItemDynamic();
		item.setDisplayName(JSON.getString(sub, "display_name", ""));
		item.setDisplayIconBack(JSON.getString(sub, "display_icon_back", ""));
		item.setDisplayIconDef(JSON.getString(sub, "display_icon_def", ""));
		item.setDisplayIcon(JSON.getString(sub, "display_icon", ""));
		item.setClickAction(JSON.getInt(sub, "click_action", 0));
		item.setIntentAction(JSON.getString(sub, "intent_action", ""));
		item.setJumpUrlDirect(JSON.getString(sub, "jump_url_direct", ""));
		item.setJumpUrlGPS(JSON.getString(sub, "jump_url_gps", ""));
		item.setSearchWord(JSON.getString(sub, "search_word", ""));
		item.setSearchType(JSON.getInt(sub, "search_type", 0));
		item.setSearchCategory(JSON.getString(sub, "search_category", ""));
		item.setPingback(JSON.getString(sub, "pingback", ""));
		item.setTitle(JSON.getString(sub, "title", ""));
		item.setCornerMark(JSON.getString(sub, "corner_mark", ""));
		// Each nearby entry is parsed recursively by this same method, so nearby entries can have
		// their own nearby lists. A missing or empty array leaves the item's list null, not empty.
		JSONArray nearBy = JSON.getArray(sub, "nearby", null);
		if(nearBy != null && nearBy.length() > 0){
			ArrayList<NavigationSubItemDynamic> nearByList = new ArrayList<NavigationSubItemDynamic>();
			for (int i = 0; i < nearBy.length(); i++) {
				JSONObject nb = nearBy.getJSONObject(i);
				nearByList.add(createSubItem(nb));
			}
			item.setNearByItem(nearByList);
		}
		return item;
	}

	@Override
	public void onSvcUpgrade(int currentBuild, int previousBuild) {
		try {
			// 对比本地的网络下载资源和本地的资源文件 如果版本比较高 则可以继续使用
			// 否则直接删除网络下载的资源文件
			if (getDefaultInfo().getVersionNumber() > getUpdatedInfo().getVersionNumber()) {
				FileUtil.deleteFile(getUpdateNavigationFile());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClearInitedState() {
	}

	private NavigationEntireViewItem mNaEntireViewItem;

	/**
	 * Synchronized so a rebuild and a read cannot interleave on mNaEntireViewItem.
	 */
	public NavigationEntireViewItem getEntireView() {
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				initNavigation();
			}
			return mNaEntireViewItem;
		}
	}

	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		// do nothing
		return false;
	}

	/**
	 * Returns null if the asset cannot be opened or read, which leaves mNaEntireViewItem null when
	 * no downloaded file parsed either.
	 */
	private String loadDefaultNavigation() {
		String navigation = null;
		try {
			navigation = loadNavigationPrivate(ValdatraSystem.getCurrent().getAppContext().getAssets()
					.open(DEFAULT_NAVIGATION_DATA));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return navigation;
	}

	private String loadUpdateNavigation() {
		return loadNavigationPrivate(StreamUtil.rawInputStreamForFile(getUpdateNavigationFile()));
	}

	private String loadNavigationPrivate(InputStream stream) {
		// Closes the stream after reading. A null result makes the caller treat that source as
		// absent.
		String navigation = mNavigationFileReader.readUTF8String(stream);
		StreamUtil.close(stream);
		return navigation;
	}

	private String getUpdateNavigationFile() {
		return Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), UPDATED_NAVIGATTION);
	}

	@Override
	public void onNetworkChanged(INetworkStatus status) {
		// Passes the new status to the scheduler, which may run FetchNavigationTask. Failures are
		// only logged.
		try {
			mTaskScheduler.runAsync(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs doFetch directly on a background thread, without going through the scheduler's period.
	 */
	public void fetchNavigationAsync() {
		ThreadingService.getInst().runBackgroundTask(new Runnable() {

			@Override
			public void run() {
				doFetch();
			}
		});
	}

	/**
	 * 实际的网络更新操作
	 */
	private void doFetch() {
		try {
			URIBuilder uriBuilder = new URIBuilder(mTaskInfo.getHostApi());
			HttpService httpService = ValdatraSystem.getCurrent().getService(HttpService.class);
			// Sends the newest content on the device. For example, with updated 12 and default 15
			// the request carries version=15.
			long currentVersion = getCurrentVersion();
			uriBuilder.addParam("version", String.valueOf(currentVersion));
			LocationInfo recentCallLocationInfo = CallLocationCollector.getInst().getRecentCallLocation();
			// Coordinates are added only when a recent call location exists.
			if (recentCallLocationInfo != null) {
				uriBuilder.addParam("lat", String.valueOf(recentCallLocationInfo.getLatitude()));
				uriBuilder.addParam("lon", String.valueOf(recentCallLocationInfo.getLongitude()));
			}

			JSONObject result = httpService.fetchJsonByGet(uriBuilder.toURI());
			// A null or empty reply keeps the current file and version.
			if (result != null && result.length() != 0) {
				// A reply without "version" keeps the version that was sent, such as "15" in the
				// example above.
				String version = JSON.getString(result, "version", String.valueOf(currentVersion));
				setUpdatedInfo(new SvcInfo("kSearchNavigation", version, new Date(System.currentTimeMillis())));
				String resultStr = result.toString();
				FileUtil.createFile(getUpdateNavigationFile());
				// The reply is zipped and then encrypted, matching the order mNavigationFileReader
				// undoes.
				FileUtil.writeBytes(getUpdateNavigationFile(), new CryptoCoding().encode(new ZipCoding()
						.encode(resultStr.getBytes())));
				// Marks the service uninitialized so the next getEntireView re-parses the new
				// file.
				setUnInited();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long getCurrentVersion() {
		// No updated info counts as version 0, so the default's version is used.
		long updatedVersion = getUpdatedInfo() == null ? 0 : getUpdatedInfo().getVersionNumber();
		long defaultVersion = getDefaultInfo().getVersionNumber();
		return Math.max(updatedVersion, defaultVersion);
	}

	/**
	 * Always returns true, even after a failed fetch, because doFetch catches its own exceptions.
	 */
	private class FetchNavigationTask implements Callable<Boolean> {

		@Override
		public Boolean call() throws Exception {
			doFetch();
			return true;
		}
	}

}
