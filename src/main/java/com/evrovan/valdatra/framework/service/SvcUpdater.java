/*
 * Runs a service's update through its OnSvcUpdateListener under a shared lock. After a successful
 * update, the new SvcInfo is saved as JSON in the settings service under the key "<svc
 * key>_updated". getUpdatedInfo reads that record back, and deleteUpdatedInfo blanks it so later
 * reads return null.
 */
package com.evrovan.valdatra.framework.service;

import android.text.TextUtils;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SvcUpdater {
	private static final String INFO_KEY = "key";
	private static final String INFO_VERSION = "version";
	private static final String INFO_DATE = "date";

	private final OnSvcUpdateListener mUpdateListener;
	private final Object mSyncObj;
	private boolean mIsUpdating;

	public SvcUpdater(OnSvcUpdateListener updateListener, Object syncObj) {
		mUpdateListener = updateListener;
		mSyncObj = syncObj;
	}

	public boolean update(SvcUpdateContext ctx) {
		synchronized (mSyncObj) {

			// 相同的更新方法不允许同时进行。
			if (mIsUpdating)
				return false;

			// Other threads wait on mSyncObj, so this flag only turns back a nested update on the
			// same thread, which the reentrant lock would otherwise let in.
			mIsUpdating = true;

			try {
				// When onUpdate returns false, nothing is recorded; the finally block still resets
				// the flag and clears the context.
				if (!mUpdateListener.onUpdate(ctx))
					return false;

				// 更新成功，需进行状态更新。
				final SvcInfo currentSvc = ctx.getNew();
				// The record is keyed by the new info's key. getUpdatedInfo looks it up by the
				// default info's key, so the two keys must match.
				setUpdatedInfo(currentSvc);

			} catch (Exception e) {
				// Any exception counts as a failed update.
				e.printStackTrace();
				return false;
			} finally {
				mIsUpdating = false;
				ctx.clearContext();
			}

			return true;
		}
	}

	/**
	 * defaultInfo is used only for its key. The result is null when nothing was saved, the value
	 * was blanked, or it fails to parse.
	 */
	public SvcInfo getUpdatedInfo(SvcInfo defaultInfo) {
		final String savedInfoStr = getSettingSvc().getString(
				keyForUpdatedInfo(defaultInfo), null);

		return !TextUtils.isEmpty(savedInfoStr) ? svcInfoFromJsonString(savedInfoStr)
				: null;
	}

	private String keyForUpdatedInfo(SvcInfo svcInfo) {
		// For example, a key "abc" is stored under "abc_updated".
		return svcInfo.getKey() + "_updated";
	}

	void deleteUpdatedInfo(SvcInfo defaultInfo) {
		// Writes an empty string rather than removing the entry; getUpdatedInfo treats empty as
		// absent.
		getSettingSvc().setString(keyForUpdatedInfo(defaultInfo), "");
	}

	public void setUpdatedInfo(SvcInfo updatedInfo) {
		final String infoStr = svcInfoToJsonString(updatedInfo);

		// If serialization failed (null string), the previously stored record is left unchanged.
		if (!TextUtils.isEmpty(infoStr))
			getSettingSvc().setString(keyForUpdatedInfo(updatedInfo), infoStr);
	}

	private ISettingService getSettingSvc() {
		return ValdatraSystem.getCurrent().getService(
				ISettingService.class);
	}

	private SvcInfo svcInfoFromJsonString(String json) {
		try {
			final JSONObject jsonObj = new JSONObject(json);
			final String svcKey = jsonObj.getString(INFO_KEY);
			final String version = jsonObj.getString(INFO_VERSION);
			// The date is stored as epoch milliseconds and read back by parsing its string form. A
			// malformed value yields null through the catch below.
			final long date = Long.parseLong(jsonObj.getString(INFO_DATE));

			return new SvcInfo(svcKey, version, new Date(date));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return null;
	}

	static String svcInfoToJsonString(SvcInfo updatedInfo) {
		final JSONObject infoJson = new JSONObject();
		String jsonStr = null;

		try {
			infoJson.put(INFO_KEY, updatedInfo.getKey());
			infoJson.put(INFO_VERSION, updatedInfo.getVersion());
			// Date is written as epoch milliseconds so it round-trips through
			// svcInfoFromJsonString.
			infoJson.put(INFO_DATE, updatedInfo.getDate().getTime());
			jsonStr = infoJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
}
