/*
 * Holds one service's key, version string, date and optional extra text, and turns the dotted
 * version string into a number that can be compared.
 */
package com.evrovan.valdatra.framework.service.updatable;

import android.text.TextUtils;

import java.util.Date;

/**
 * 可更新服务的版本信息
 */
public class SvcInfo {
	private String mKey;
	private String mVersion;
	private Date mDate;
	private String mExtraInfo;

	/**
	 * The key-only form uses a null version and the epoch date, so getVersionNumber returns 0 for
	 * it.
	 */
	public SvcInfo(final String key) {
		this(key, null, new Date(0));
	}

	public SvcInfo(final String key, final String version, final Date date) {
		mKey = key;
		mVersion = version;
		mDate = date;
	}

	public String getKey() {
		return mKey;
	}

	public String getVersion() {
		return mVersion;
	}

	public Date getDate() {
		return mDate;
	}

	/**
	 * Trims the string, drops every dot, then parses what is left; for example " 1.2.3 " becomes
	 * "123" and gives 123. An empty or null version gives 0, and so does text that will not parse,
	 * after its stack trace is printed.
	 */
	public long getVersionNumber() {
		long version = 0;
		if (!TextUtils.isEmpty(mVersion)) {
			try {
				version = Long.parseLong(mVersion.trim().replace(".", ""));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	public String getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(final String extraInfo) {
		mExtraInfo = extraInfo;
	}

	@Override
	public String toString() {
		// The date is formatted with toLocaleString, so a null date passed to the three-argument
		// constructor throws here.
		return String.format("%s[%s--%s]", mKey, mVersion, mDate
				.toLocaleString());
	}
}
