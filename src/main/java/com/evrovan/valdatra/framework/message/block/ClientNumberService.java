/*
 * Maps phone numbers to a client name and to a white, black or normal type. The list comes from a
 * downloaded update file in the data directory when that update is newer, and otherwise from a
 * bundled asset. Each line carries a number, a name and a type, and a trailing star on the number
 * makes it a prefix entry. Loading builds a fresh map and publishes it through a volatile static
 * field. onUpdate moves a downloaded file into place and marks the service uninitialized, and
 * lookups call checkInitAndUpgrade before reading.
 */
package com.evrovan.valdatra.framework.message.block;

import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.LinesParser;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ClientNumberService extends UpdatableServiceBase implements
		IClientNumberService {
	private static final String CLIENT_NUM_FILE = "client_num.data";

	/**
	 * Replaced as a whole rather than edited after publication, so a reader sees either the old
	 * complete map or the new one.
	 */
	private static volatile HashMap<String, ClientNumberItem> matchMap = new HashMap<String, ClientNumberItem>();
	/**
	 * 最大号码长度
	 */
	private static int MAX_NUMBER_LENGTH = 0;
	/**
	 * 最小号码长度
	 */
	private static int MIN_NUMBER_LENGTH = 100;

	/**
	 * Values compared against the third field of each line; 99 is the answer when no entry matches
	 * or the service is not ready.
	 */
	private static int TYPE_WHITE_NUM = 0;
	private static int TYPE_BLACK_NUM = 1;
	private static int TYPE_NORMAL_NUM = 99;

	public static String matchs = null;

	public ClientNumberService(SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
	}

	private void initMap() {
		SvcInfo updatedInfo = getUpdatedInfo();
		// The update file is used only when its version is strictly newer than the bundled one. An
		// equal version falls back to the asset.
		if (updatedInfo != null
				&& updatedInfo.getVersionNumber() > getDefaultInfo()
						.getVersionNumber()) {

			InputStream in = StreamUtil
					.rawInputStreamForFile(getUpdatedFilePath());
			convertFileIntoMap(in);

		} else {
			try {
				InputStream in = ValdatraSystem.getCurrent().getAppContext()
						.getAssets().open(CLIENT_NUM_FILE);
				convertFileIntoMap(in);
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String getUpdatedFilePath() {
		return Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(),
				CLIENT_NUM_FILE);
	}

	private void convertFileIntoMap(InputStream in) {
		// Filled completely before it is assigned to matchMap, so lookups never see a half-parsed
		// list.
		final HashMap<String, ClientNumberItem> tempMap = new HashMap<String, ClientNumberItem>();
		LinesParser parser = new LinesParser(3);
		CryptoFileReader cfr = new CryptoFileReader(new PlainFileReader());
		ZipFileReader zfr = new ZipFileReader(cfr);
		parser.parseUTF8Stream(in, zfr, new LinesParser.OnNewLineListener() {

			@Override
			public void onNewLine(String[] fields) {
				String number = fields[0];
				String name = fields[1];
				// A non-numeric third field makes parseInt throw NumberFormatException.
				int type = Integer.parseInt(fields[2]);

				ClientNumberItem item = new ClientNumberItem();
				if (number.endsWith("*")) {
					number = number.substring(0, number.length() - 1);
					item.isPre = true;
					item.number = number;
				} else {
					item.isPre = false;
					item.number = number;
				}
				item.name = name;
				item.type = type;
				int numberLen = number.length();
				if (numberLen > MAX_NUMBER_LENGTH) {
					MAX_NUMBER_LENGTH = numberLen;
				}
				if (numberLen < MIN_NUMBER_LENGTH) {
					MIN_NUMBER_LENGTH = numberLen;
				}
				// A later line with the same key replaces an earlier one. "123" and "123*" share
				// the key "123", so whichever is read last decides whether it is a prefix entry.
				tempMap.put(number, item);

			}
		});
		StreamUtil.close(in);
		matchMap = tempMap;
	}

	@Override
	public String getClientName(String number) {
		if (TextUtils.isEmpty(number))
			return null;
		String name = null;
		ClientNumberItem item;
		// Only the init check is locked; the lookups below read the volatile field without the
		// lock.
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return null;
			}
		}
		item = matchMap.get(number);
		if (item != null) {
			name = item.name;
		} else {
			int length = number.length();
			if (length < MIN_NUMBER_LENGTH) {
				return null;
			}
			// Walks from the longest prefix down to the shortest entry length. With entry lengths
			// 3 to 8 and an 11-digit number, it tries 8 digits, then 7, down to 3, and the first
			// prefix entry found supplies the name. Exact-only entries are skipped.
			if (length >= MAX_NUMBER_LENGTH) {
				length = MAX_NUMBER_LENGTH;
			}
			for (int i = length; i >= MIN_NUMBER_LENGTH; i--) {
				String subNum = number.substring(0, i);
				ClientNumberItem subItem = matchMap.get(subNum);
				if (subItem != null && subItem.isPre) {
					name = subItem.name;
					break;
				}
			}
			return name;
		}
		return name;
	}

	@Override
	public boolean isBlackNumber(String number) {
		return getNumberType(number) == TYPE_BLACK_NUM;
	}

	@Override
	public boolean isWhiteNumber(String number) {
		return getNumberType(number) == TYPE_WHITE_NUM;
	}

	private int getNumberType(String number) {
		synchronized (this) {
			// Returns normal while the service is not ready, before the number is even checked for
			// emptiness.
			if (!checkInitAndUpgrade())
				return TYPE_NORMAL_NUM;
			if (TextUtils.isEmpty(number))
				return TYPE_NORMAL_NUM;

			ClientNumberItem item = matchMap.get(number);
			if (item == null) {
				return getPreMatchType(number);
			}
			return item.type;
		}
	}

	/**
	 * Same longest-prefix walk as getClientName, but returns the type of the first prefix entry
	 * found.
	 */
	private int getPreMatchType(String number) {
		int length = number.length();
		if (length < MIN_NUMBER_LENGTH) {
			return TYPE_NORMAL_NUM;
		}
		if (length >= MAX_NUMBER_LENGTH) {
			length = MAX_NUMBER_LENGTH;
		}
		for (int i = length; i >= MIN_NUMBER_LENGTH; i--) {
			String subNum = number.substring(0, i);
			ClientNumberItem subItem = matchMap.get(subNum);
			if (subItem != null && subItem.isPre) {
				return subItem.type;
			}
		}
		return TYPE_NORMAL_NUM;
	}

	@Override
	public void onInitialize() {
		synchronized (this) {
			// Both steps run under the lock that onUpdate and the lookups also take, so a reload
			// never overlaps a file rename.
			super.onInitialize();
			initMap();
		}
	}

	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		boolean updateFlag = false;
		synchronized (this) {
			// The service is marked uninitialized only when the rename succeeds; a failed rename
			// leaves the loaded map as it is.
			updateFlag = FileUtil.renameFile(ctx.getURI(), getUpdatedFilePath());
			if (updateFlag) {
				setUnInited();
			}
		}
		if (updateFlag) {
			// The pingback count is incremented outside the lock, and only after a successful
			// rename.
			IPingbackService ps = ValdatraSystem
					.getCurrent().getService(IPingbackService.class);
			ps.increamentPingBackCount("UC");
		}
		return updateFlag;
	}

	@Override
	public void onSvcUpgrade(int current, int previous) {
		SvcInfo updatedInfo = getUpdatedInfo();
		// When the stored update is missing or not newer than the bundled list, its file is
		// removed and any stored update info is deleted, so initMap falls back to the asset.
		if (updatedInfo == null
				|| updatedInfo.getVersionNumber() <= getDefaultInfo()
						.getVersionNumber()) {
			FileUtil.deleteFile(getUpdatedFilePath());
			if (updatedInfo != null)
				deleteUpdatedInfo();
		}
	}

	@Override
	public void onClearInitedState() {
		// Empties the entries but leaves the static length bounds unchanged.
		matchMap = new HashMap<String, ClientNumberItem>();
	}
}
