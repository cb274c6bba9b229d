/*
 * Holds black and white regex rules from regex.data. They come from the copy in the data directory
 * when its version is newer than the bundled default, and from the app asset otherwise.
 * getHittedRegex needs checkInitAndUpgrade to succeed, then tests the original text before the
 * normalised one. onUpdate moves a new file into place and marks the service uninitialised, and
 * onSvcUpgrade removes a downloaded copy that is no newer than the default.
 */
package com.evrovan.valdatra.framework.message.block;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.LinesParser;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class RegexService extends UpdatableServiceBase {
	private static final String REGEX_FILE = "regex.data";
	private static final int TYPE_WHITE = 0, TYPE_BLACK = 1;

	private ArrayList<RegexItem> regexs = new ArrayList<RegexItem>();

	public static class RegexItem {
		private String regexStr;
		private boolean isBlack;

		public RegexItem(String regexStr, boolean isBlack) {
			this.regexStr = regexStr;
			this.isBlack = isBlack;
		}

		public String getRegex() {
			return regexStr;
		}

		public boolean isBlack() {
			return isBlack;
		}
	}

	public RegexService(SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
	}

	/**
	 * Texts of 800 or more characters skip matching and return null. The method is synchronized,
	 * so a lookup never overlaps a rename in onUpdate or a clear in onClearInitedState.
	 */
	public synchronized RegexItem getHittedRegex(final String body,
			String oriBody) {
		if (oriBody.length() >= 800) {
			return null;
		}
		if (!checkInitAndUpgrade()) {
			return null;
		}
		RegexItem rst = isHitRegular(oriBody);
		if (rst == null) {
			rst = isHitRegular(body);
		}
		return rst;
	}

	/**
	 * Pattern.matches needs the whole text to match and compiles the pattern on each call. The
	 * first matching rule in file order is returned.
	 */
	private RegexItem isHitRegular(String body) {
		for (RegexItem regex : this.regexs) {
			if (Pattern.matches(regex.getRegex(), body))
				return regex;
		}
		return null;
	}

	/**
	 * Each line gives a pattern and a numeric type. Types other than 0 and 1 are dropped, and a
	 * non-numeric type throws. The list is built aside and then swapped in whole.
	 */
	private void loadRegex(InputStream in) {
		final ArrayList<RegexItem> regextemp = new ArrayList<RegexItem>();
		LinesParser lp = new LinesParser(2);
		lp.parseUTF8Stream(in, 
				new ZipFileReader(new CryptoFileReader(new PlainFileReader())),
				new LinesParser.OnNewLineListener() {
					@Override
					public void onNewLine(String[] items) {
						RegexItem ri = null;
						int type = Integer.parseInt(items[1]);
						if (type == TYPE_BLACK) {
							ri = new RegexItem(items[0], true);
						} else if (type == TYPE_WHITE) {
							ri = new RegexItem(items[0], false);
						}
						if (ri != null) {
							regextemp.add(ri);
						}
					}
				});
		StreamUtil.close(in);
		this.regexs = regextemp;
	}

	private String getUpdatedFilePath() {
		return Path
				.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), REGEX_FILE);
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		SvcInfo updateInfo = getUpdatedInfo();
		// For example, an updated version 5 over a default of 3 loads the downloaded file, while
		// equal versions fall back to the asset.
		if (updateInfo != null
				&& updateInfo.getVersionNumber() > getDefaultInfo()
						.getVersionNumber()) {
			loadRegex(StreamUtil.rawInputStreamForFile(getUpdatedFilePath()));
		} else {
			try {
				loadRegex(ValdatraSystem.getCurrent().getAppContext().getAssets().open(REGEX_FILE));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		synchronized (this) {
			// If the rename fails, false is returned and the current rules stay.
			if (FileUtil.renameFile(ctx.getURI(), getUpdatedFilePath())) {
				setUnInited();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onSvcUpgrade(int current, int previous) {
		SvcInfo updateInfo = getUpdatedInfo();
		if (updateInfo == null
				|| updateInfo.getVersionNumber() <= getDefaultInfo()
						.getVersionNumber()) {
			FileUtil.deleteFile(getUpdatedFilePath());
			if (updateInfo != null) {
				deleteUpdatedInfo();
			}
		}
	}

	@Override
	public void onClearInitedState() {
		synchronized (this) {
			this.regexs.clear();
		}
	}
}
