/*
 * Turns JSON lookup results into typed number objects and can store them in the cache table.
 * parseFromNet reads the type and hit fields, then parse dispatches on the type to the unknown,
 * search, tag or brand builder. Each builder fills its object from the JSON, can save the JSON
 * through saveNumber into CacheNumberTable, and sets the markable flag. parse then attaches
 * additional entries and verify info from the same object. parseCache replays stored JSON through
 * parse without saving again, and brand parsing can fetch and read employee pictures kept as files
 * named by the MD5 of their URL.
 */
package com.evrovan.valdatra.framework.telephony.query;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.coding.MD5;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.number.AddtionalInfoEntry;
import com.evrovan.valdatra.framework.telephony.number.BrandNumber;
import com.evrovan.valdatra.framework.telephony.number.CacheNumber;
import com.evrovan.valdatra.framework.telephony.number.NumberBase;
import com.evrovan.valdatra.framework.telephony.number.QueryNumber;
import com.evrovan.valdatra.framework.telephony.number.SearchNumber;
import com.evrovan.valdatra.framework.telephony.number.UnknownNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;
import com.evrovan.valdatra.framework.telephony.number.VerifyInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NumberQueryParser {
	
	public static final int DATA_TYPE_UNKNOWN = 0;
	public static final int DATA_TYPE_SEARCH = 1;
	public static final int DATA_TYPE_TAG = 2;
	public static final int DATA_TYPE_BRAND = 3;
	
	public static final String KEY_COMMON_TYPE = "type";
	public static final String KEY_COMMON_HIT = "hit";
	public static final String KEY_COMMON_DETAIL = "NumInfo";
	public static final String KEY_COMMON_MTIME = "mtime";
	public static final String KEY_COMMON_V_INFO = "v_info";
	public static final String KEY_COMMON_MINI = "mini";
	
	public static final String KEY_ADDTIONAL = "additionals";
	public static final String KEY_ADDTIONAL_DESC = "desc";
	public static final String KEY_ADDTIONAL_DETAIL_ID = "detail_id";
	public static final String KEY_ADDTIONAL_ICON_ID = "icon_id";
	public static final String KEY_ADDTIONAL_ICON_URL = "icon_url";
	public static final String KEY_ADDTIONAL_NAME = "name";
	public static final String KEY_ADDTIONAL_S_PARAM = "s_param";
	public static final String KEY_ADDTIONAL_TYPE = "type";
	public static final String KEY_ADDTIONAL_PAGE_URL = "page_url";
	
	public static final String KEY_V_INFO_DESC = "desc";
	public static final String KEY_V_INFO_DETAIL_URL = "detail_url";
	
	public static final String KEY_UNKNOWN_TITLE = "NumInfo";
	
	public static final String KEY_TAG_TITLE = "Tag";
	public static final String KEY_TAG_COUNT = "Amount";
	
	public static final String KEY_SEARCH_TITLE = "Tag";
	public static final String KEY_SEARCH_SOURCE = "source";
	
	public static final String KEY_BRAND_ROOT = "partner";
	public static final String KEY_BRAND_TYPE = "brand_type";
	public static final String KEY_BRAND_ID = "b_id";
	public static final String KEY_BRAND_NAME = "b_n";
	public static final String KEY_BRAND_LOGO_URL = "b_icon";
	public static final String KEY_BRAND_COMMENT = "c_t";
	public static final String KEY_BRAND_RATING = "rating";
	public static final String KEY_BRAND_BOUND_WEIBO = "bound";
	public static final String KEY_BRAND_ADS = "ads";
	public static final String KEY_BRAND_SOURCE = "source";
	public static final String KEY_RATING_TYPE = "r_type";
	public static final String KEY_C_TYPE = "c_type";
	
	public static final String KEY_EMPLOYEE_PIC_URL = "h_p";
	public static final String KEY_EMPLOYEE_EXTRA_INFO = "h_title";
	public static final String KEY_EMPLOYEE_NAME = "h_name";
	
	/**
	 * Used as b_id in the JSON built from a QueryNumber.
	 */
	public static final int DATA_TYPE_FROM_SEARCH_PAGE = -9999;

	/**
	 * Resolved once, when the class loads, from the current system's data root.
	 */
	private static final String EMPLOYEE_PIC_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "employee_pic");
	
	private IPhoneNumberParser mPhoneNumberParser;
	private CacheNumberTable mCacheTable;
	
	public NumberQueryParser(IPhoneNumberParser phoneNumberParser, CacheNumberTable cacheTable) {
		mPhoneNumberParser = phoneNumberParser;
		mCacheTable = cacheTable;
	}

	/**
	 * Returns a bit set: 0x20 when the hit field is 1, otherwise 0; a missing hit takes the
	 * default -1 and so gives 0.
	 */
	private static int doHint(JSONObject j) {
		int hitFlag = 0;
		int hit = JSON.getInt(j, KEY_COMMON_HIT, -1);
		if (null != j && 1 == hit) {
			hitFlag = hitFlag | 0x20;
		}
		return hitFlag;
	}
	
	/**
	 * Returns null for null JSON or when reading type or hit throws; otherwise a pair of the
	 * parsed object and the hit bits. A missing type takes the default -1, which matches no case
	 * in parse, so the pair then holds a null object.
	 */
	public Pair<NumberBase, Integer> parseFromNet(JSONObject j, String number, boolean beSave, boolean shouldDownloadEmployeePic, boolean shouldGetEmployeePic) {
		Pair<NumberBase, Integer> pair = null;
		if (null != j) {
			int type;
			int hit;
			try {
				type = JSON.getInt(j, KEY_COMMON_TYPE, -1);
				hit = doHint(j);
			} catch (Exception e){
				return pair;
			}
			NumberBase nb = parse(j, number, type, beSave, shouldDownloadEmployeePic, shouldGetEmployeePic);
			pair = new Pair<NumberBase, Integer>(nb, hit);
		}
		return pair;
	}
	
	/**
	 * Synchronized on this, as are getEmployeePic and the write in downloadEmployeePic, so on one
	 * parser a check or read does not overlap a file write from another thread.
	 */
	private synchronized boolean isEmployeePicExists(String url) {
		return FileUtil.isFileExist(genPicPath(url));
	}
	
	private String genPicPath(String url) {
		// The file name is the MD5 of the URL bytes, so the same URL always maps to the same file
		// in one flat directory.
		return Path.appendedString(EMPLOYEE_PIC_DIR, MD5.encode(url.getBytes()));
	}
	
	private synchronized Drawable getEmployeePic(String url) {
		// decodeFile returns null for a missing or undecodable file, and the method then returns
		// null.
		Bitmap m = BitmapFactory.decodeFile(genPicPath(url));
		return (null != m) ? new BitmapDrawable(m) : null;
	}
	
	private void downloadEmployeePic(String url) {
		INetworkStatusService net = ValdatraSystem.getCurrent().getService(INetworkStatusService.class);
		// The download is skipped when isNetworkAvailableWhenCall reports false.
		if (!net.currentNetworkStatus().isNetworkAvailableWhenCall()) {
			return;
		}
		
		HttpService svc = ValdatraSystem.getCurrent().getService(HttpService.class);
		byte[] data = null;
		// The fetch runs outside the lock, so a slow request does not block picture reads; on
		// failure data stays null and nothing is written.
		try {
			data = svc.fetchBytesByGet(new URI(url), 7000, new PlainCoding());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		synchronized(this) {
			// A null or empty body writes no file, so isEmployeePicExists stays false and the next
			// call that asks for a download tries again.
			if (null != data && 0 != data.length) {
				FileUtil.createDirs(EMPLOYEE_PIC_DIR);
				FileUtil.writeBytes(genPicPath(url), data);
			}
		}
	}
	
	private BrandNumber doParseBrand(JSONObject j, String number, boolean shouldSaveCache, boolean shouldDownloadEmployeePic, boolean shouldGetEmployeePic) {
		if (null == j) {
			return null;
		}
		BrandNumber n = new BrandNumber(mPhoneNumberParser.parse(number));
		n.setBrandID(JSON.getInt(j, KEY_BRAND_ID, -1));
		n.setBrandAD(JSON.getString(j, KEY_BRAND_ADS, ""));
		n.setBrandName(JSON.getString(j, KEY_BRAND_NAME, ""));
		n.setBrandLogoURL(JSON.getString(j, KEY_BRAND_LOGO_URL, ""));
		String emplyeePicUrl = JSON.getString(j, KEY_EMPLOYEE_PIC_URL, "");
		if (!TextUtils.isEmpty(emplyeePicUrl)) {
			// Downloads only when asked and no file exists yet; the download runs on the calling
			// thread before the read below, so shouldGetEmployeePic can already see the new file.
			if (shouldDownloadEmployeePic) {
				if (!isEmployeePicExists(emplyeePicUrl)) {
					downloadEmployeePic(emplyeePicUrl);
				}
			}
			if (shouldGetEmployeePic) {
				n.setEmployeePic(getEmployeePic(emplyeePicUrl));
			}
		}
		// The URL is kept even when it is empty or no picture was loaded.
		n.setEmployeePicURL(emplyeePicUrl);
		n.setSource(JSON.getString(j, KEY_BRAND_SOURCE, ""));
		n.setRating((float)JSON.getDouble(j, KEY_BRAND_RATING, 0));
		n.setSlogan(JSON.getString(j, KEY_BRAND_COMMENT, ""));
		n.setEmployeeExtraInfo(JSON.getString(j, KEY_EMPLOYEE_EXTRA_INFO, ""));
		n.setEmployeeName(JSON.getString(j, KEY_EMPLOYEE_NAME, ""));
		n.setBrandType(JSON.getString(j, KEY_BRAND_TYPE, ""));
		
		n.setMtime(JSON.getInt(j, KEY_COMMON_MTIME, 0));
		n.setRatingType(JSON.getInt(j, KEY_RATING_TYPE, 0));
		n.setCType(JSON.getInt(j, KEY_C_TYPE, 0));
		
		// Saves the object passed in, which in parse's brand case is the inner partner object, not
		// the full response.
		if (shouldSaveCache) {
			saveNumber(number, DATA_TYPE_BRAND, j.toString());
		}
		
		n.setMarkable(shouldMarked(j));

		return n;
	}
	
	/**
	 * Builds brand-style JSON whose b_id is DATA_TYPE_FROM_SEARCH_PAGE, with name, source and
	 * rating taken from the query; returns null if building throws.
	 */
	public static String genJsonStrFromQueryNumber(QueryNumber query) {
		String jstr = null;
		try {
			jstr = new JSONStringer().object()
					.key(NumberQueryParser.KEY_BRAND_ID).value(NumberQueryParser.DATA_TYPE_FROM_SEARCH_PAGE)
					.key(NumberQueryParser.KEY_BRAND_NAME).value(query.getTitle())
					.key(NumberQueryParser.KEY_SEARCH_SOURCE).value(query.getSource())
					.key(NumberQueryParser.KEY_BRAND_RATING).value(query.getRating())
					.endObject().toString();
			 
		} catch (Exception e) {
			
		}
		return jstr;
	}
	
	public static JSONObject genJsonFromQueryNumber(QueryNumber query) {
		return JSON.jsonFromString(genJsonStrFromQueryNumber(query));
	}
	
	private SearchNumber parseSearch(JSONObject j, String number, boolean beSave) {
		SearchNumber n = new SearchNumber(mPhoneNumberParser.parse(number));
		n.setTitle(JSON.getString(j, KEY_SEARCH_TITLE, ""));
		n.setSource(JSON.getString(j, KEY_SEARCH_SOURCE, ""));
		n.setMtime(JSON.getInt(j, KEY_COMMON_MTIME, 0));
		if (beSave) {
			saveNumber(number, DATA_TYPE_SEARCH, j.toString());
		}
		n.setMarkable(shouldMarked(j));
		return n;
	}
	
	/**
	 * Markable only when mini is 1; a missing mini takes the default -1.
	 */
	private static boolean shouldMarked(JSONObject j) {
		return (1 == JSON.getInt(j, KEY_COMMON_MINI, -1));
	}
	
	public UserMarkedNumber parseTag(JSONObject j, String number, boolean beSave) {
		UserMarkedNumber n = new UserMarkedNumber(mPhoneNumberParser.parse(number));
		n.setTag(JSON.getString(j, KEY_TAG_TITLE, ""));
		n.setCount(JSON.getInt(j, KEY_TAG_COUNT, -1));
		n.setMtime(JSON.getInt(j, KEY_COMMON_MTIME, 0));
		if (beSave) {
			saveNumber(number, DATA_TYPE_TAG, j.toString());
		}
		n.setMarkable(shouldMarked(j));
		return n;
	}
	
	private UnknownNumber parseUnknown(JSONObject j, String number, boolean beSave) {
		UnknownNumber n = new UnknownNumber(mPhoneNumberParser.parse(number));
		n.setTag(JSON.getString(j, KEY_UNKNOWN_TITLE, ""));
		n.setMtime(JSON.getInt(j, KEY_COMMON_MTIME, 0));
		if (beSave) {
			saveNumber(number, DATA_TYPE_UNKNOWN, j.toString());
		}
		n.setMarkable(shouldMarked(j));
		return n;
	}
	
	private void saveNumber(String number, int type, String jstr) {
		CacheNumber item = new CacheNumber(mPhoneNumberParser.parse(number));
		item.setType(type);
		// Tag results get the still-search flag and every other type the not-search flag, so type
		// 2 stores flag 1 and type 3 stores flag 2.
		item.setFlag((type == DATA_TYPE_TAG) ? CacheNumberTable.CACHE_NUMBER_FLAG_STILL_SEARCH_NET : CacheNumberTable.CACHE_NUMBER_FLAG_NOT_SEARCH_NET);
		item.setJsonStr(jstr);
		mCacheTable.insertOrUpdate(item);
	}
	
	public NumberBase parse(JSONObject j, String number, int type, boolean beSave, boolean shouldDownloadEmployeePic, boolean shouldGetEmployeePic) {
		if (null == j) {
			return null;
		}
		NumberBase nb = null;
		JSONObject target = j;
		switch (type) {
		case DATA_TYPE_UNKNOWN:
			nb = parseUnknown(j, number, beSave);
			break;
		case DATA_TYPE_SEARCH:
			nb = parseSearch(j, number, beSave);
			break;
		case DATA_TYPE_TAG:
			nb = parseTag(j, number, beSave);
			break;
		case DATA_TYPE_BRAND:
			// When a partner object exists, it is parsed, saved if beSave is set, and becomes the
			// source of additional and verify info; otherwise the top-level object is parsed and
			// never saved. Cached brand JSON is the inner object, so replaying it through
			// parseCache takes the second branch unless that object holds its own partner key.
			JSONObject realJ = JSON.getObj(j, KEY_BRAND_ROOT, null);
			if (null != realJ) {
				nb = doParseBrand(realJ, number, beSave, shouldDownloadEmployeePic, shouldGetEmployeePic);
				target = realJ;
			} else {
				nb = doParseBrand(j, number, false, shouldDownloadEmployeePic, shouldGetEmployeePic);
			}
			break;
		// Any other type, such as -1, leaves nb null, and parseAddtionalInfo then returns at once.
		default:
			break;
		}
		try {
			/* parse additional info */
			parseAddtionalInfo(nb, target);
		} catch (Exception e) {
			
		}
		try {
			/* parse verify info */
			JSONObject vInfoJSON = target.getJSONObject(KEY_COMMON_V_INFO);
			if (null != vInfoJSON) {
				nb.setV(true);
				nb.setmVerifyInfo(new VerifyInfo(JSON.getString(vInfoJSON, KEY_V_INFO_DESC, ""),
						JSON.getString(vInfoJSON, KEY_V_INFO_DETAIL_URL, "")));
			}
		} catch (Exception e) {
		}
		return nb;
	}
	
	public void parseAddtionalInfo(NumberBase target, JSONObject j) {
		if (j == null || target == null) {
			return;
		}
		JSONArray arr;
		try {
			arr = j.getJSONArray(NumberQueryParser.KEY_ADDTIONAL);
			if (null != arr) {
				List<AddtionalInfoEntry> list = new ArrayList<AddtionalInfoEntry>();
				for (int i = 0; i < arr.length(); i ++) {
					JSONObject obj = arr.getJSONObject(i);
					String desc = JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_DESC, "");
					String iconID  = JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_ICON_ID, "");
					String iconUrl = JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_ICON_URL, "");
					String detailID = JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_DETAIL_ID, "");
					String name = JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_NAME, "");
					// s_param counts as true only for the string "1"; a missing value takes the
					// default "0" and gives false.
					boolean sParam = "1".equals(JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_S_PARAM, "0"));
					String type = JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_TYPE, "-1");
					String pageUrl = JSON.getString(obj, NumberQueryParser.KEY_ADDTIONAL_PAGE_URL, "");
					AddtionalInfoEntry entry = new AddtionalInfoEntry(desc, detailID, iconID, iconUrl, name, type, sParam, pageUrl);
					list.add(entry);
				}
				// An empty array sets a null list, not an empty one; a missing additionals key or
				// a non-object element throws before this, leaving the target unchanged.
				if (list.size() <= 0) {
					list = null;
				}
				target.setAddtionalInfo(list);
			}
		} catch (Exception e) {
		}
	}
	
	public NumberBase parse(String jstr, String number, int type, boolean beSave, boolean shouldDownloadEmployeePic, boolean shouldGetEmployeePic) {
		NumberBase nb = null;
		try {
			// Text that is not valid JSON makes the constructor throw, and the method returns
			// null.
			nb = parse(new JSONObject(jstr), number, type, beSave, shouldDownloadEmployeePic, shouldGetEmployeePic);
		} catch (Exception e) {
		}
		return nb;
	}
	
	public NumberBase parseCache(CacheNumber cache, boolean shouldDownloadEmployeePic, boolean shouldGetEmployeePic) {
		NumberBase base = null;
		if (null != cache) {
			String jstr = cache.getJsonStr();
			// A null JSON string returns null, and unparsable text is logged and also returns
			// null.
			if (null != jstr) {
				JSONObject j = null;
				try {
					j = new JSONObject(jstr);
				} catch (Exception e) {
					e.printStackTrace();
					return base;
				}
				// Uses the cached item's raw number and passes beSave false, so reading from the
				// cache never writes back to it.
				base = parse(j, cache.getPhoneNumber().getRawNumber(), cache.getType(), false, shouldDownloadEmployeePic, shouldGetEmployeePic);
			}
			
		}
		return base;
	}
}
