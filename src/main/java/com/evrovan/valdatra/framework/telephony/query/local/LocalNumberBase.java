/*
 * Answers phone-number lookups from local data files, either bundled assets (initDefaultInfo) or
 * downloaded files in infoFolder (initLocalInfo). Initialisation reads a JSON index of number
 * ranges into indexList and a tag table into tagsMap. A lookup finds the range whose file should
 * hold the number, parses that file into localMap when first needed, and builds a UserMarkedNumber
 * from the stored tag id and count. SUFFIX sets both the extension added to indexed file names and
 * whether files are opened from assets or disk, so it must be set before the index is parsed.
 * onUpdate unpacks a new data package over infoFolder and marks the service uninitialised, and
 * onClearInitedState empties the four collections.
 */
package com.evrovan.valdatra.framework.telephony.query.local;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.LinesParser;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.core.util.file.ZipFolderUtil;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocalNumberBase extends UpdatableServiceBase implements ILocalNumber {
	private static final String JSONPROP_FROM = "from";
	private static final String JSONPROP_TO = "to";
	private static final String JSONPROP_NUMCOUNT = "numCount";
	private static final String JSONPROP_FILE = "file";
	private static final String JSONPROP_FILES = "numFiles";
	private static final String JSONPROP_TAGCOUNT = "tagCount";
	/**
	 * Limit for the load counter inMemory: once the counter is above it, each newly loaded file
	 * replaces localMap instead of being added to it.
	 */
	public static final int MAX_MAP = 3;
	
	protected String infoFolder;// 程序自己数据文件目录
	protected String infoUpdateFolder;//更新目录，自动更新完毕移动后该目录消失；
	protected String updateKey;
	
	protected String mUpdatePingbackKey;
	
	private String  INDEXFILENAME = "index.txt.gz";
	private String  TAGFILTNAME = "tag.txt.gz";
	private String SUFFIX = "gz";
	
	/**
	 * Wraps a plain reader in a crypto reader and then a zip reader; this one instance reads the
	 * index and is passed to every LinesParser call.
	 */
	private FileReader mFileReader = new ZipFileReader(
			new CryptoFileReader(new PlainFileReader()));
	
	/**
	 * Counts calls to addNumberMap over the object's life, and clearLocalInfo leaves it unchanged.
	 * With MAX_MAP 3, the first four loads build up localMap and each load from the fifth on
	 * starts from an empty map.
	 */
	private int inMemory = 0;
	
	public LocalNumberBase(SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
		localMap = new HashMap<String, LocalNumberInfo>();
		tagsMap = new HashMap<String, String>();
		inmemoryList = new ArrayList<String>();
		indexList = new ArrayList<LocalNumberIndex>();
	}

	/**
	 * SUFFIX must be "gz" before loadIndex, because parseIndex appends it to every file name and
	 * loadNumbersFromFile later uses it to read from disk rather than assets.
	 */
	protected void initLocalInfo(){
		SUFFIX = "gz";
		loadIndex();
		loadTag();
	}
	
	protected void initDefaultInfo(){
		// "data" makes parseIndex name files like "x.data" and makes loadNumbersFromFile open them
		// as assets under localinfo.
		SUFFIX = "data";
		loadDefaultIndex();// 程序自带索引文件
		loagDefaultTag();// 程序自带标签文件
	}
	
	private void clearLocalInfo(){
		inmemoryList.clear();
		indexList.clear();
		tagsMap.clear();
		localMap.clear();
	}
	
	/**
	 * Each tag line has two fields: the second is the key and the first is the value, so parseInfo
	 * can look tags up by the tag id stored in number files.
	 */
	private void loadTag(){
		new LinesParser(2).parseUTF8File(Path.appendedString(infoFolder, TAGFILTNAME),
				mFileReader, new LinesParser.OnNewLineListener() {
					@Override
					public void onNewLine(String[] fields) {
						tagsMap.put(fields[1], fields[0]);
					}
				});
	}
	
	private void loagDefaultTag(){
		try {
			InputStream in = ValdatraSystem.getCurrent().getAppContext().getAssets().open("localinfo/tag.data");
			new LinesParser(2).parseUTF8Stream(in,
					mFileReader, new LinesParser.OnNewLineListener() {
						@Override
						public void onNewLine(String[] fields) {
							tagsMap.put(fields[1], fields[0]);
						}
					});
			StreamUtil.close(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void loadIndex(){
			// An empty result leaves indexList unchanged, because parseIndex skips empty text.
			String json = mFileReader.readUTF8String(Path.appendedString(infoFolder, INDEXFILENAME));
			parseIndex(json);
	}
	
	private void loadDefaultIndex(){
		try {
			InputStream in = ValdatraSystem.getCurrent().getAppContext().getAssets().open("localinfo/index.data");
			String json = mFileReader.readUTF8String(in);
			StreamUtil.close(in);
			parseIndex(json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the first indexed file, if there is one, and returns up to 200 numbers from localMap
	 * in HashMap order. Returns null when initialisation fails or no numbers are loaded. The keys
	 * may come from any file already in localMap, not only the first one.
	 */
	public synchronized ArrayList<String> getPartLocalNumber(){
		ArrayList<String> parts = null;
		if(checkInitAndUpgrade()){
			String keyString = null;
			if(!indexList.isEmpty())
			for (Iterator itor = indexList.iterator(); itor.hasNext();) {
				LocalNumberIndex ele = (LocalNumberIndex) itor.next();
				keyString = ele.getFileName();
				break;
			}
			if(keyString != null) loadNumbersFromFile(keyString);
			if(localMap != null && localMap.size() != 0 ){
				parts = new ArrayList<String>();
				Set<String> keys = localMap.keySet();
				for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
					String key = iterator.next();
					parts.add(key);
					if(parts.size() >= 200 ) break;
				}
				
			}
		}
		return parts;
	}
	
	/**
	 * Expects {"numFiles":[{"file":..,"from":..,"to":..},..]}. An entry with file "a01" becomes
	 * "a01.gz" under SUFFIX "gz". A JSONException stops parsing at the bad entry and keeps the
	 * entries already added.
	 */
	private void parseIndex(String json){
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject indexObject = new JSONObject(json);
				if(indexObject != null){
					JSONArray numArray = indexObject.getJSONArray(JSONPROP_FILES);
					int total = numArray.length();
					for (int i = 0; i < total; i++) {
						JSONObject object = numArray.getJSONObject(i);
						String filenameString = object.getString(JSONPROP_FILE);
						String from=object.getString(JSONPROP_FROM);
						String to=object.getString(JSONPROP_TO);
						LocalNumberIndex loIndex = new LocalNumberIndex(from, to, String.format("%s.%s", filenameString,SUFFIX));
						indexList.add(loIndex);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected Pair<UserMarkedNumber, Integer> findFromLocalDataLocked(PhoneNumber number) {
		// The number is normalised before the lock is taken. The method returns null, not a Pair,
		// when checkInitAndUpgrade fails.
		String phone = number.getNomalizedNumber();
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return null;
			}
			return findFromLocalDataNonLocked(number, phone);
		}
	}
	
	/**
	 * Callers must hold this object's lock, as findFromLocalDataLocked does. A number already in
	 * localMap is used directly. Otherwise the file covering it is loaded, but only if the index
	 * has such a file and inmemoryList does not already list it. The returned Pair may hold a null
	 * number, and its flag stays 0 here.
	 */
	protected Pair<UserMarkedNumber, Integer> findFromLocalDataNonLocked(PhoneNumber number,String phone) {
		UserMarkedNumber result = null;
		int pingbackFlag = 0;
		if (localMap.containsKey(phone)) {
			result = parseInfo(number,localMap.get(phone));
		} else {
			String filenameString = getFileName(phone);
			if (inmemoryList.contains(filenameString)) {
				// 这个文件已经加载过，并没有这样的号码;
			} else if(filenameString == null) {
				// 没有包含该号码的数据文件
			}
			else {
				loadNumbersFromFile(filenameString);
				result = parseInfo(number,localMap.get(phone));
			}
		}

		if (result != null) {
			// Stamps a hit with the version number of the data set currently installed.
			result.setMtime(getCurrentInfo().getVersionNumber());
		}
		return new Pair<UserMarkedNumber, Integer>(result, pingbackFlag);
	}

	/**
	 * Returns the file of the first index entry whose inclusive range holds the number, comparing
	 * as strings, or null when no entry does.
	 */
	private String getFileName(String phoneNumber) {
		if (!indexList.isEmpty())
			for (Iterator itor = indexList.iterator(); itor.hasNext();) {
				LocalNumberIndex ele = (LocalNumberIndex) itor.next();
				if (ele.isNumInFile(phoneNumber)) {
					return ele.getFileName();
				}
			}
		return null;
	}

	/**
	 * With SUFFIX "data" the file is an asset under localinfo; otherwise it is a file in
	 * infoFolder. If opening fails the name is not recorded, so a later lookup in the same range
	 * tries again.
	 */
	private void loadNumbersFromFile(String filename) {
		InputStream inputStream = null;
		if (SUFFIX.equals("data")) {
			try {
				inputStream = ValdatraSystem.getCurrent().getAppContext().getAssets()
						.open(Path.appendedString("localinfo", filename));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				inputStream = new FileInputStream(new File(Path.appendedString(infoFolder, filename)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (inputStream != null) {
			inmemoryList.add(filename);
			if (inMemory > MAX_MAP)
				insertNumberMap(inputStream);
			else
				addNumberMap(inputStream);
			StreamUtil.close(inputStream);
		}
	}

	private void insertNumberMap(InputStream openStream) {
		// Drops every loaded number and the record of loaded files before the new stream is
		// parsed.
		localMap.clear();
		inmemoryList.clear();
		addNumberMap(openStream);
	}

	private void addNumberMap(InputStream openStream) {
		inMemory++;
		// Each line is number, tag id, count; when a number appears twice, the values from its
		// last line win.
		new LinesParser(3).parseUTF8Stream(openStream, mFileReader, new LinesParser.OnNewLineListener() {
			@Override
			public void onNewLine(String[] fields) {
				localMap.put(fields[0], new LocalNumberInfo(fields[1], fields[2]));
			}
		});
	}
	
	/**
	 * Hook for subclasses to accept or reject the installed data; by default it passes the rename
	 * result through.
	 */
	protected boolean onDataUpdateResult(boolean installResult){
		return installResult;
	}
	
	protected void deleteUpdatedFolder(){
		FileUtil.deleteFolder(infoFolder);
	}
	
	@Override
	public boolean onUpdate(SvcUpdateContext updateContext) {
		// The package is unpacked into infoUpdateFolder first. Only after that, under the object's
		// lock so no lookup runs at the same time, is it renamed onto infoFolder and the service
		// marked uninitialised. The pingback counter goes up only on success and only when a key
		// is set.
		boolean result = ZipFolderUtil.zipToFolder(updateContext.getURI(),infoUpdateFolder);
		if(result){
			synchronized (LocalNumberBase.this) {
				result = FileUtil.renameFolder(infoUpdateFolder,infoFolder);
				result = onDataUpdateResult(result);
				if(result){
					setUnInited();
				}
			}
		}
		if(result && !TextUtils.isEmpty(mUpdatePingbackKey)){
			IPingbackService ps = ValdatraSystem.getCurrent().getService(IPingbackService.class);
			ps.increamentPingBackCount(mUpdatePingbackKey);
		}
		return result;
	}
	
	/**
	 * The trimmed tag id maps through tagsMap and gives a null tag when unknown. A blank count
	 * becomes 2 and "15" becomes 15. A count that is not an integer makes Integer.parseInt throw.
	 */
	private UserMarkedNumber parseInfo(PhoneNumber number,LocalNumberInfo localNumberInfo){
		if (localNumberInfo == null) return null;
		UserMarkedNumber numberResult = null;
		String tag = null;
		tag = tagsMap.get(localNumberInfo.tag.trim());
		numberResult = new UserMarkedNumber(number);
		if (!TextUtils.isEmpty(localNumberInfo.count.trim())) {
			numberResult.setCount(Integer.parseInt(localNumberInfo.count.trim()));
		} else {
			numberResult.setCount(2);
		}
		numberResult.setTag(tag);
		return numberResult;
	}
	
	private ArrayList<String> inmemoryList;
	private List<LocalNumberIndex> indexList;
	private Map<String, LocalNumberInfo> localMap;
	private Map<String, String> tagsMap;
	
	/**
	 * One number's raw fields as read from a data file, kept as strings and parsed only in
	 * parseInfo.
	 */
	public static class LocalNumberInfo {
		String tag;
		String count;

		public LocalNumberInfo(String tag, String count) {
			this.tag = tag;
			this.count = count;
		}
	}

	@Override
	public void onClearInitedState() {
		SUFFIX = "gz";
		clearLocalInfo();
	}

	@Override
	public SvcInfo getCurrentSvcInfo() {
		return getCurrentInfo();
	}
}
