/*
 * Resolves phone-number prefixes and region codes to region names using asset files under
 * "region/", read through a zip-aware reader. Initialization loads an index from three-character
 * keys to code/name pairs. Mobile lookups lazily load and cache a byte table for each three-digit
 * prefix, then read a three-character key from it. Fixed-line lookups and the province and city
 * lists go through RegionCodes, and detailed names come from a "sup" file that a separate
 * initializer loads on first use. The public lookups lock this object and need initialization to
 * have succeeded.
 */
package com.evrovan.valdatra.framework.telephony.region;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.LinesParser;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.service.OnSvcInitializeListener;
import com.evrovan.valdatra.framework.service.ServiceBase;
import com.evrovan.valdatra.framework.service.SvcInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegionService extends ServiceBase implements IRegionService {

	/**
	 * Asset paths take the form prefix_<key>.data. For example, "index" gives
	 * "region/mob_region_index.data".
	 */
	private final static String DB_DATA_FILE_PREFIX ="region/mob_region";
	
	/**
	 * Tables are cached per three-digit prefix, filled on demand, and never removed.
	 */
	private Map<String, byte[]> mDBMap = new HashMap<String, byte[]>();
	private Map<String, Pair<String, String>> mDBIndex = new HashMap<String, Pair<String,String>>();
	private FileReader mFileReader = new ZipFileReader(new PlainFileReader());

	private RegionCodes mRegionCodes = new RegionCodes();

	private Map<String, String> mSupCodeDBMap;
	/**
	 * Loaded separately, and only when a detailed name is requested.
	 */
	private SvcInitializer mSupCodeDBInitilizer = new SvcInitializer(new OnSvcInitializeListener() {
		public void onInitialize() {
			mSupCodeDBMap = new HashMap<String, String>();
			new LinesParser(2).parseUTF8Stream(getFileStream("sup"), mFileReader, 
					new LinesParser.OnNewLineListener() {
						public void onNewLine(String[] parts) {
							// Each line is code then detailed name; for a duplicate code, the last
							// line wins.
							mSupCodeDBMap.put(parts[0], parts[1]);
						}
			});
		}
		public void onClearInitedState() {}
	}, this);
	
	public void onInitialize() {
		loadDBIndexNoLock();
	}
	
	public void onClearInitedState() {
	}

	private InputStream getFileStream(String prefix) {
		// For example, the prefix "139" opens "region/mob_region_139.data".
		String path = String.format("%s_%s.data", DB_DATA_FILE_PREFIX, prefix);
		InputStream stream = null;
		try {
			stream = ValdatraSystem.getCurrent().getAppContext().getAssets().open(path);
		} catch (IOException e) {
		}
		// The stream is null when the asset can't be opened.
		return stream;
	}

	private void loadDBIndexNoLock() {
		InputStream stream = getFileStream("index");
		new LinesParser(3).parseUTF8Stream(stream, mFileReader, 
				new LinesParser.OnNewLineListener() {
					public void onNewLine(String[] parts) {
						// Each index line is key, region code and region name.
						mDBIndex.put(parts[0], new Pair<String, String>(parts[1], parts[2]));
					}
		});
		StreamUtil.close(stream);
	}


	private byte[] loadDBNoLock(String prefix3) {
		InputStream stream = getFileStream(prefix3);
		byte[] db = mFileReader.readBytes(stream);
		StreamUtil.close(stream);
		return db;
	}
	
	private synchronized byte[] getDBBuffLocked(String prefix3) {
		byte[] buff = mDBMap.get(prefix3);
		// Only successful loads are cached, so a missing table is retried on the next call.
		if (buff == null) {
			buff = loadDBNoLock(prefix3);
			if (buff != null) {
				mDBMap.put(prefix3, buff);
			}
		}
		return buff;
	}

	private String getCodeIndexFromBuffNoLock(byte[] buff, String next4) {

		// Each entry is 3 bytes, so next4 "0005" gives pos 15 and reads bytes 15 to 17. A
		// non-numeric next4 throws NumberFormatException.
		int pos = Integer.parseInt(next4) * 3;
		String s = null;
		if (pos >= 0 && pos < buff.length) {
			try {
				s = new String(buff, pos, 3, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return s;
	}
	
	private RegionInfo geMobileRegionForCode(String prefix3, String next4) {
		RegionInfo info = null;
		byte[] buff = getDBBuffLocked(prefix3);
		if (buff != null) {
			String regionIndex = getCodeIndexFromBuffNoLock(buff, next4);
			Pair<String, String> regionData = mDBIndex.get(regionIndex);
			if (regionData != null) {
				info = new RegionInfo(regionData.first, regionData.second);
			}
		}
		return info;
	}

	private RegionInfo geFixedRegionForCode(String prefix) {
		/* 4 number => 3 number */
		String regionName = mRegionCodes.getRegion(prefix);
		// For example, a miss on "0101" retries with "010", and the returned RegionInfo carries
		// the shorter prefix.
		if (regionName == null && prefix.length() > 3){
			prefix = prefix.substring(0, 3);
			regionName = mRegionCodes.getRegion(prefix.substring(0, 3));
		}
		return !TextUtils.isEmpty(regionName) ? new RegionInfo(prefix, regionName) : null;
	}

	public RegionInfo getMobileRegion(String localMobileNumber) {
		RegionInfo info = null;
		// The first 3 digits pick the table and the next 4 the entry, so "1391234…" uses "139" and
		// "1234".
		if (localMobileNumber != null && localMobileNumber.length() >= 7) {
			synchronized (this) {
				if (checkInit()) {
					info = geMobileRegionForCode(localMobileNumber.substring(0, 3),
							localMobileNumber.substring(3, 7));
				}
			}
		}
		return info;
	}

	@Override
	public RegionInfo getFixedPhoneRegion(String localFixedNumber) {
		RegionInfo info = null;
		int prefixLen = 4;
		// Four digits are used as the prefix, or three when the number is exactly three long. For
		// example, "010" uses "010" and "01012345678" uses "0101".
		if (localFixedNumber != null && localFixedNumber.length() >= 3) {
			if (localFixedNumber.length() <= 3)
				prefixLen = 3;
			synchronized (this) {
				if (checkInit()) {
					info = geFixedRegionForCode(
							localFixedNumber.substring(0, prefixLen));
				}
			}
		}
		return info;
	}

	/**
	 * A failed load is logged and reported as false.
	 */
	private synchronized boolean checkSupIndexInit() {
		boolean inited = false;
		try {
			mSupCodeDBInitilizer.checkInit();
			inited = true;
		}
		catch(SvcInitializer.InitializationException e) { e.printStackTrace();}
		return inited;
	}

	public String getRegionNameForCode(String code, boolean detailName) {
		String s = null;
		// An invalid code gives null, as does a detail request when the sup data fails to load.
		if (RegionCodes.checkRegionCode(code) == false ||
				(detailName == true && checkSupIndexInit() == false)) {
			return null;
		}
		// The detailed name is preferred, with the plain RegionCodes name as the fallback.
		if (detailName) {
			s = getRegionDetailNameUnsafe(code);
			if (s != null)
				return s;
		}
		return mRegionCodes.getRegion(code);
	}
	public String getRegionNameForCode(String code) {
		return getRegionNameForCode(code, false);
	}

	private String getRegionDetailNameUnsafe(String code) {
		// When the map isn't loaded, this returns an empty string rather than null.
		return mSupCodeDBMap != null ? mSupCodeDBMap.get(code) : "";
	}

	private String normProvinceName(String province) {
		// A null province gives "". One trailing 省 or 市 is removed, so "广东省" becomes "广东".
		return province == null ?  "" : 
			(province.endsWith("省") || province.endsWith("市") ? province.substring(0, province.length() - 1) : province);
	}
	
	public ArrayList<RegionInfo> getCityList(String province) {
		ArrayList<RegionInfo> result = new ArrayList<RegionInfo>();
		String s = normProvinceName(province);
		int PROV_LEN = s.length();
		// An empty name, or one that is only the suffix, gives an empty list.
		if (PROV_LEN == 0)
			return result;
		if (checkSupIndexInit() == false)
			return result;

		for (Pair<String, String> item : mRegionCodes.getReginList()) {
			String code = item.first;
			String cityFullName = item.second;
			// A detailed name, when present, is matched instead of the short name.
			String detailName = getRegionDetailNameUnsafe(code);
			if (detailName != null) {
				cityFullName = detailName;
			}
			//例如 北京 cityFullName 为 北京 city为 北京(包含自当前省份名称，但没有结尾时，还是显示全称)
			if (cityFullName.startsWith(s)) {
				// The province prefix is cut off, so full name "广东广州" with province "广东" yields
				// city "广州".
				String city = cityFullName.substring(PROV_LEN, cityFullName.length());
				if (TextUtils.isEmpty(city)) {
					city = s;
				}
				result.add(new RegionInfo(code, city));
			}
		}
		return result;
	}
	
	public String[] getProvinceList() {
		return mRegionCodes.getProvinceList();
	}
	
	public String getRegionCodeForName(String region) {
		String code = mRegionCodes.getRegionCodeForName(region);
		// An unknown name gives "" rather than null.
		if (code == null) {
			code = "";
		}
		return code;
	}
}
