/*
 * Loads per-carrier fare-query commands from an XML file and returns the entry for the SIM's
 * carrier. onInitialize reads the downloaded copy under the data root when its version is newer
 * than the bundled default, and otherwise the bundled asset. onUpdate moves a new download into
 * place and marks the service uninitialised. onSvcUpgrade deletes a downloaded file that is no
 * newer than the default. mCmds is shared state: onClearInitedState empties it, and getCmd reads
 * it under the instance lock only after checkInitAndUpgrade returns true.
 */
package com.evrovan.valdatra.app.search.telfare;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TelFareQueryService extends UpdatableServiceBase {
	public static final String SP_CHINA_MOBILE = "CM";
	public static final String SP_CHINA_TELECOM = "CT";
	public static final String SP_UNICOM = "UC";

	private static final String TEL_FARE_QUERY_FILE = "tel_fare_query.xml";

	private HashMap<String, SPFareCmd> mCmds = new HashMap<String, SPFareCmd>();

	public TelFareQueryService(SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
	}

	/**
	 * Maps the IMSI prefix to a carrier key; for example, an IMSI starting with 46001 gives UC. An
	 * empty IMSI or any prefix not listed gives null.
	 */
	private String getProvidersName() {
		TelephonyManager telephonyManager = (TelephonyManager) ValdatraSystem
				.getCurrent().getAppContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		if (!TextUtils.isEmpty(IMSI)) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46007")) {
				return SP_CHINA_MOBILE;
			} else if (IMSI.startsWith("46001")) {
				return SP_UNICOM;
			} else if (IMSI.startsWith("46003")) {
				return SP_CHINA_TELECOM;
			}
		}
		return null;
	}

	/**
	 * Returns null when the carrier is unknown, when checkInitAndUpgrade returns false, or when no
	 * loaded entry uses that carrier key. The lookup holds the same instance lock that onUpdate
	 * takes.
	 */
	public SPFareCmd getCmd() {
		SPFareCmd ret = null;
		String key = getProvidersName();
		if (!TextUtils.isEmpty(key)) {
			synchronized (this) {
				if (checkInitAndUpgrade()) {
					ret = mCmds.get(key);
				}
			}
		}
		return ret;
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		SvcInfo updatedInfo = getUpdatedInfo();
		InputStream is;
		// Example: an updated info at version 3 against a default at version 2 loads the
		// downloaded file, while equal versions fall back to the bundled asset.
		if (updatedInfo != null
				&& updatedInfo.getVersionNumber() > getDefaultInfo()
						.getVersionNumber()) {
			String filePath = getUpdatedFilePath();
			is = StreamUtil.rawInputStreamForFile(filePath);
			// loadCmdNonLock skips a null stream, leaving mCmds as it was.
			loadCmdNonLock(is);
			StreamUtil.close(is);
		} else {
			try {
				is = ValdatraSystem.getCurrent().getAppContext().getAssets()
						.open(TEL_FARE_QUERY_FILE);
				loadCmdNonLock(is);
				StreamUtil.close(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		boolean ret = false;
		synchronized (this) {
			String newLocalFilePath = getUpdatedFilePath();
			// The download at the context's URI is renamed onto the local path; only when the
			// rename succeeds is the loaded state reset and true returned.
			if (FileUtil.renameFile(ctx.getURI(), newLocalFilePath)) {
				setUnInited();
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onClearInitedState() {
		mCmds.clear();
	}

	@Override
	public void onSvcUpgrade(int currentBuild, int previousBuild) {
		SvcInfo updatedInfo = getUpdatedInfo();
		// A missing updated info, or one whose version is not above the default, means any
		// downloaded file is obsolete, so it is removed along with its stored info.
		if (updatedInfo == null
				|| updatedInfo.getVersionNumber() <= getDefaultInfo()
						.getVersionNumber()) {
			FileUtil.deleteFile(getUpdatedFilePath());
			if (updatedInfo != null) {
				deleteUpdatedInfo();
			}
		}
	}

	/**
	 * Parses into a local map and merges it into mCmds only when at least one complete entry was
	 * read, so an empty parse or an exception part-way leaves the existing commands. It takes no
	 * lock itself.
	 */
	private void loadCmdNonLock(InputStream is) {
		if (null != is) {
			HashMap<String, SPFareCmd> map = new HashMap<String, SPFareCmd>();
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xrp = factory.newPullParser();
				xrp.setInput(is, "UTF-8");
				int event = xrp.getEventType();
				String sp = null;
				String number = null;
				String yeCmd = null;
				String llCmd = null;
				// Field values carry over between cmd elements, since each is only overwritten by
				// its next matching tag. A cmd end tag stores an entry only once all four values
				// have been seen, and a repeated sp value replaces the earlier entry.
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String currentTag = xrp.getName();
						if ("sp".equals(currentTag)) {
							sp = xrp.nextText();
						}
						if ("number".equals(currentTag)) {
							number = xrp.nextText();
						}
						if ("ye".equals(currentTag)) {
							yeCmd = xrp.nextText();
						}
						if ("ll".equals(currentTag)) {
							llCmd = xrp.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						String endTag = xrp.getName();
						if ("cmd".equals(endTag) && null != sp
								&& null != number && null != yeCmd
								&& null != llCmd) {
							SPFareCmd cmd = new SPFareCmd(sp, number, yeCmd,
									llCmd);
							map.put(sp, cmd);
						}
						break;
					default:
						break;
					}
					event = xrp.next();
				}
				if (map.size() != 0) {
					mCmds.putAll(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getUpdatedFilePath() {
		return Path.appendedString(ValdatraSystem.getCurrent()
				.getDataRootDirectory(), TEL_FARE_QUERY_FILE);
	}
}
