/*
 * Loads the keyword dictionary and keeps the user's edits to it. onInitialize first reads the
 * user-added and user-deleted word files from the data root. It then parses the dictionary from a
 * downloaded update file when that file's version is newer than the default, and otherwise from
 * the bundled asset, sorting entries into a white list or the default list and map. Public methods
 * lock the instance and call checkInitAndUpgrade, which returns empty results or does nothing when
 * it fails. onUpdate installs a downloaded file and resets the init state so the next access
 * reloads; onClearInitedState drops every loaded collection.
 */
package com.evrovan.valdatra.framework.message.block.keyword;

import android.content.res.AssetManager;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeywordService extends UpdatableServiceBase implements
		IKeywordService {
	private Set<String> userAddList = null;
	private ArrayList<String> whiteList = null;
	private ArrayList<DefaultKeyword> defaultList = null;
	private HashMap<String, DefaultKeyword> defaultMap = null;
	private Set<String> userDelList = null;
	private static final String KEYWORD_FILE = "keyword.data";
	private static final String EOL_STRING = "\r\n";
	/**
	 * These paths are built when the class loads, so ValdatraSystem.getCurrent() must already be
	 * set up by then.
	 */
	private static final String USERADDKEYWORD_FILE = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "uaddkey.txt");
	private static final String USERDELKEYWORD_FILE = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "udelkey.txt");
	public static final String DEFAULTKEYWORD_FILE = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "Keyword.gz");
	public static final String WHITE_LIST_FILE = "whitelist"; // 白名单
	public static final String DEFAULT_KEY_MAP_FILE = "defaultkeymapfile"; // 默认的敏感关键字
	public static final String LOCAL_SAVED = "localsave";
	/**
	 * Grows to the longest loaded keyword and never shrinks, even across reloads; KeywordHelper
	 * reads it as the maximum suffix length.
	 */
	public static int KEYWORDLENGTH = 5;
	
	public KeywordService(SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
	}

	
	/**
	 * Returns a read-only view of the live set, not a copy, so later additions or removals show
	 * through.
	 */
	@Override
	public Collection<String> getUserList() {
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return new ArrayList<String>();
			}
			return Collections.unmodifiableCollection(userAddList == null ? new HashSet<String>(
					0) : userAddList);
		}
	}

	@Override
	public Collection<String> getWhiteList() {
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return new ArrayList<String>();
			}
			return Collections
					.unmodifiableCollection(whiteList == null ? new ArrayList<String>(0)
							: whiteList);
		}
	}

	@Override
	public Collection<DefaultKeyword> getDefaultList() {
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return new ArrayList<DefaultKeyword>();
			}
			return Collections
					.unmodifiableCollection(defaultList == null ? new ArrayList<DefaultKeyword>(
					0) : defaultList);
		}
	}

	@Override
	public Map<String, DefaultKeyword> getDefaultMap() {
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return new HashMap<String, DefaultKeyword>();
			}
			return Collections
					.unmodifiableMap(defaultMap == null ? new HashMap<String, DefaultKeyword>(
					0) : defaultMap);
		}
	}

	/**
	 * Splits the file on CRLF and skips empty lines; duplicates collapse in the set, and a missing
	 * or unreadable file yields an empty set.
	 */
	private Set<String> loadUserList(String strFile) 
	{
		Set<String> set = new HashSet<String>();
		if (FileUtil.isFileExist(strFile)) 
		{
			String values = FileUtil.readUTF8String(strFile);
			if (values != null) 
			{
				String[] array = values.split(EOL_STRING);
				for (int i = array.length - 1; i >= 0; i--) 
				{
					String str = array[i];
					if (!TextUtils.isEmpty(str)) 
					{
						set.add(str);
					}
				}
			}
		}
		return set;
	}

	private void loadUserAddList() 
	{
		userAddList = loadUserList(USERADDKEYWORD_FILE);
	}

	private void loadUserDelList() 
	{
		userDelList = loadUserList(USERDELKEYWORD_FILE);
	}

	/**
	 * Each line gives parts[0] word, parts[1] weight and parts[2] category, and a category of "-1"
	 * sends the word to the white list. Map keys and membership checks use the lowercased word,
	 * while DefaultKeyword keeps the original case. userDelList must already be loaded, because it
	 * filters entries here.
	 */
	private void loadDefaultList(InputStream stream) 
	{

		whiteList = new ArrayList<String>();
		defaultMap = new HashMap<String, DefaultKeyword>();
		defaultList = new ArrayList<DefaultKeyword>();

		LinesParser lp = new LinesParser(3);

		lp.parseUTF8Stream(stream, new ZipFileReader(new CryptoFileReader(new PlainFileReader())),
				new LinesParser.OnNewLineListener() {
					@Override
					public void onNewLine(String[] parts) {
						String keyword = parts[0].toLowerCase();
						if (parts[2].equals("-1")) {
							whiteList.add(keyword);
						} else {
							if (!userDelList.contains(keyword)) {
								DefaultKeyword dk = new DefaultKeyword(
										parts[0], parts[1], parts[2]);
								defaultList.add(dk);
								// A repeated word replaces the map entry, but both objects stay in
								// defaultList.
								defaultMap.put(keyword, dk);
								if (keyword.length() > KEYWORDLENGTH) {
									KEYWORDLENGTH = keyword.length();
								}
							}
						}
					}
				});
		StreamUtil.close(stream);
	}

	/**
	 * Rewrites the whole user-add file, then also removes the word from the default dictionary.
	 * That call re-enters the same monitor, which Java locks allow.
	 */
	@Override
	public void addNewKeyword(String key) 
	{
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return;
			}
			userAddList.add(key);
			FileUtil.writeUTF8String(USERADDKEYWORD_FILE, keywordToString(userAddList));
			delDefaultKeyword(key);
		}
	}

	/**
	 * Removes only the first defaultList entry whose word equals the key exactly, with case
	 * counting, and leaves defaultMap untouched; the file is deleted if the set becomes empty.
	 */
	@Override
	public void delUserAddKeyword(String key) {
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return;
			}
			if (userAddList.contains(key)) {
				userAddList.remove(key);
				Iterator<DefaultKeyword> i = defaultList.iterator();
				while (i.hasNext()) {
					if (i.next().getWord().equals(key)) {
						i.remove();
						break;
					}
				}
				writeKeyWordFile(USERADDKEYWORD_FILE, userAddList);
			}
		}
	}

	private void writeKeyWordFile(String filePath, Set<String> set) {
		String keyWordStr = keywordToString(set);
		// An empty set produces an empty string, so the file is removed instead of being written
		// empty.
		if(!TextUtils.isEmpty(keyWordStr))
		{
			FileUtil.writeUTF8String(filePath, keyWordStr);
		}
		else
		{
			FileUtil.deleteFile(filePath);
		}
	}

	/**
	 * Callers must hold the instance lock. The deletion is recorded and persisted only when a list
	 * entry matches, and once the word is in userDelList the loop stops at the next matching
	 * entry.
	 */
	private void delDefaultKeywordNonLocked(String key) {
		key = key.toLowerCase();
		defaultMap.remove(key);
		Iterator<DefaultKeyword> i = defaultList.iterator();
		while (i.hasNext()) {
			if (i.next().getWord().toLowerCase().equals(key)) {
				i.remove();
				if(userDelList.contains(key))
				{
					break;
				}
				userDelList.add(key);
				writeKeyWordFile(USERDELKEYWORD_FILE, userDelList);
			}
		}
	}

	/**
	 * 将关键字拼接为按行分隔的字符串
	 */
	private String keywordToString(Set<String> list) 
	{
		StringBuilder sb = new StringBuilder();
		// Every word, including the last, is followed by CRLF, which matches the split in
		// loadUserList; the order follows set iteration.
		for (String word : list) {

			sb.append(word);

			sb.append(EOL_STRING);

		}

		return sb.toString();
	}

	/**
	 * 删除默认敏感词
	 */
	@Override
	public void delDefaultKeyword(String key) {
		synchronized (this) {

			if (!checkInitAndUpgrade()) {
				return;
			}

			delDefaultKeywordNonLocked(key);
		}
	}

	// 初始化
	@Override
	public void onInitialize() {
		super.onInitialize();

		// User lists are loaded before the dictionary because loadDefaultList checks userDelList.
		loadUserAddList();
		loadUserDelList();

		SvcInfo info = getUpdatedInfo();
		if (info != null
				&& info.getVersionNumber() > getDefaultInfo()
						.getVersionNumber()) {
			loadDefaultList(StreamUtil
					.rawInputStreamForFile(getUpdatedFilePath()));
		} else {
			try {
				AssetManager am = ValdatraSystem.getCurrent().getAppContext()
						.getAssets();
				InputStream mInStream = am.open(KEYWORD_FILE);
				loadDefaultList(mInStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		synchronized (this) {
			// The downloaded file is moved over the update path. On success, marking the service
			// uninitialized makes the next access reload from it, and the update is counted; if
			// the rename fails, the method returns false and nothing changes.
			if (FileUtil.renameFile(ctx.getURI(), getUpdatedFilePath())) {
				setUnInited();
				ValdatraSystem.getCurrent().getService(
						IPingbackService.class).increamentPingBackCount("up_KW_c");
				return true;
			}

			return false;
		}
	}

	private String getUpdatedFilePath() {
		return Path
				.appendedString(ValdatraSystem.getCurrent()
						.getDataRootDirectory(), KEYWORD_FILE);
	}

	@Override
	public void onSvcUpgrade(int current, int previous) {
		SvcInfo info = getUpdatedInfo();
		// An update file that is missing from info or not newer than the default is deleted, so
		// initialization falls back to the bundled asset.
		if (info == null
				|| info.getVersionNumber() <= getDefaultInfo()
						.getVersionNumber()) {
			FileUtil.deleteFile(getUpdatedFilePath());
		}
	}

	@Override
	public void onClearInitedState() {
		userAddList = null;
		whiteList = null;
		defaultList = null;
		defaultMap = null;
		userDelList = null;
	}
}
