/*
 * Reads the search-box blocks JSON from a plain file in the data root, or from the zipped
 * "default_navi.data" asset. It also builds a request URL that carries the word version stored in
 * the settings service under SEARCH_NAVIGATION_WORD_VERSION. Only loadNavigationBlocks is
 * synchronized on the instance.
 */
package com.evrovan.valdatra.framework.search.navigation;

import android.text.TextUtils;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The blocks file path is built when the class loads, so ValdatraSystem.getCurrent() must already be
 * available before this class is first touched.
 */
public class SearchNavigation {
	private static final String KEY_WORD_VERSION = "words_version";
	private static final String KEY_DATA = "data";
	private static final String KEY_STATUS = "status";
	/**
	 * 网络词版本号sp
	 */
	private static final String SEARCH_NAVIGATION_WORD_VERSION = "search_navigation_word_verison";

	/**
	 * 搜索框数据保存路径
	 */
	private static final String NAVIGATION_BLOCKS = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(),
			"navigationblocks");
	private NetworkTaskInfo mNetworkTaskInfo;

	public SearchNavigation(NetworkTaskInfo info) {
		mNetworkTaskInfo = info;
	}

	/**
	 * Returns null when the file is missing, empty or not valid JSON. Parse errors are only
	 * logged.
	 */
	public synchronized JSONObject loadNavigationBlocks() {
		JSONObject result = null;
		if (FileUtil.isFileExist(NAVIGATION_BLOCKS)) {
			String value = new PlainFileReader().readUTF8String(NAVIGATION_BLOCKS);
			if (!TextUtils.isEmpty(value)) {
				try {
					result = new JSONObject(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Only IOException is caught, so the result is null when the asset cannot be opened or read.
	 */
	public JSONObject loadDefaultBlocks() {
		JSONObject result = null;
		try {
			InputStream input = ValdatraSystem.getCurrent().getAppContext().getAssets().open("default_navi.data");
			String default_navi = new ZipFileReader(new PlainFileReader()).readUTF8String(input);
			StreamUtil.close(input);
			result = JSON.jsonFromString(default_navi);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Falls back to "0" when nothing has been stored yet, so a first request carries
	 * words_version=0.
	 */
	private String getWordVersion() {
		return ValdatraSystem.getCurrent().getService(ISettingService.class).getString(
				SEARCH_NAVIGATION_WORD_VERSION, "0");
	}

	private void setWordVersion(String version) {
		ValdatraSystem.getCurrent().getService(ISettingService.class).setString(
				SEARCH_NAVIGATION_WORD_VERSION, version);
	}

	/**
	 * Takes host and API from the task info's host API and adds words_version from settings. On a
	 * first run the built URL carries "0".
	 */
	private String getUrl() {
		URIBuilder urlBuilder = new URIBuilder(mNetworkTaskInfo.getHostApi().getHost(), mNetworkTaskInfo.getHostApi()
				.getAPI(), new Base64CryptoCoding());
		String version = getWordVersion();
		urlBuilder.addParam(KEY_WORD_VERSION, version);
		return urlBuilder.toURI().toString();
	}
}
