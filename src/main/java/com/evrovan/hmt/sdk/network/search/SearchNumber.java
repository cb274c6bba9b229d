/*
 * Runs a number search and turns the reply into HMTResultItem objects. search builds an encrypted
 * query, fetches it, passes the text through the inherited parseReturn, parses a JSON object and
 * hands it to parseResult. parseResult walks the "numbers" array and calls parseItem for each
 * entry. parseItem picks a factory on HMTResultItem by the entry's source code. A trailing "more"
 * item is appended when the server reports further pages.
 */
package com.evrovan.hmt.sdk.network.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.manager.HMTResultItem;
import com.evrovan.hmt.sdk.network.HttpGetBase;
import com.evrovan.hmt.sdk.network.NetConstant;
import com.evrovan.hmt.sdk.network.NetWorkBase;
import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.valdatra.core.util.Native;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNumber extends NetWorkBase{
	
	public SearchNumber(Context context) {
		super(context);
	}

	/**
	 * Returns null when the processed reply is empty or is not a JSON object, and otherwise a list
	 * that may be empty.
	 */
	public ArrayList<HMTResultItem> search(String words,String place,double lng,double lat,int sta)  throws Exception{
		String uriPath = buildSearchNumberProtocal(words,place,lng,lat,sta);
		HttpGetBase httpget = new HttpGetBase(uriPath);
		String resultStr = parseReturn(httpget.toGet());
		JSONObject json = getJsonFromString(resultStr);
		return json == null?null:parseResult(json);
	}

	/**
	 * Any parse exception is swallowed and yields null, so search cannot tell bad JSON from an
	 * empty reply.
	 */
	private JSONObject getJsonFromString(String value) {
		if(TextUtils.isEmpty(value))
			return null;
		JSONObject object = null;
		try {
			object = new JSONObject(value);
		} catch (Exception e) {
		}
		return object;
	}


	/**
	 * Only the version "v=1.2" travels in clear. Every search field sits inside the Base64 blob in
	 * "parames".
	 */
	private String buildSearchNumberProtocal(String words,String place,double longitude,double latitude,int sta) {
		String encrypt_parmes = getParammes(words,place,longitude,latitude,sta);
		return NetConstant.getSearchNumberUrl()
				+"?v=1.2"+"&parames="+encrypt_parmes;
	}
	
	/**
	 * Builds a plain query string: the getHRV prefix, then words and place escaped with
	 * Uri.encode, then the coordinates and sta as Java prints them (e.g. lng 116.4 becomes
	 * "&lng=116.4"). That string goes to Native.encryptCommon, and the returned bytes are
	 * Base64-encoded.
	 */
	private String getParammes(String words,String place,double longitude,double latitude,int sta) {
		byte [] encrypt_parmes = Native.encryptCommon(NetConstant.getHRV(mContext)
				+ "&words=" + Uri.encode(words)
				+ "&place=" + Uri.encode(place)
				+ "&lng=" + longitude
				+ "&lat=" + latitude
				+ "&sta=" + sta);
		return Base64.encode(encrypt_parmes);
	}

	/**
	 * Per-item JSON keys that are read alongside those in SearchConstant. The click action is
	 * stored under "option".
	 */
	private static final String KEY_SOURCE = "source";
	private static final String KEY_RATING = "rating";
	private static final String KEY_EX_TAG = "ex_tag";
	private static final String KEY_ICON = "icon";
	private static final String KEY_CLICKACTION = "option";
	private static final String KEY_URL = "url";
	
	private ArrayList<HMTResultItem> parseResult(JSONObject result) {
		if (result == null)
			return null;
		ArrayList<HMTResultItem> resultList = new ArrayList<HMTResultItem>();
		try {
			// When "more" and "next_sta" are missing from the reply, both stay 0.
			int more = 0;
			int sta = 0;
			if (result.has(SearchConstant.MORE)) 
				more = result.getInt(SearchConstant.MORE);
			if (result.has(SearchConstant.NEXT_STA)) 
				sta = result.getInt(SearchConstant.NEXT_STA);
			if (result.has(SearchConstant.NUMBERS)) {
				JSONArray resultArray = result.getJSONArray(SearchConstant.NUMBERS);
				if (resultArray != null && resultArray.length() != 0) {
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject re = resultArray.getJSONObject(i);
						HMTResultItem item = parseItem(re);
						if (item != null)
							resultList.add(item);
					}
				}
			} 
			// The more item is added only when "more" equals 1 and at least one entry was parsed.
			// It is built from next_sta.
			if (more == 1 && resultList != null && resultList.size() != 0 ) {
				HMTResultItem moreItem = HMTResultItem.createMoreItem(sta);
				resultList.add(moreItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * The seven common fields are read with the throwing getters, so one entry missing any of them
	 * raises JSONException. That ends the loop in parseResult and drops every later entry.
	 */
	private HMTResultItem parseItem(JSONObject re) throws JSONException {
		HMTResultItem item = null;
		int source = re.getInt(KEY_SOURCE);
		String merchantName = re.getString(SearchConstant.TAG);
		String merchantNumber = re.getString(SearchConstant.NUMBER);
		int clickAction = re.getInt(KEY_CLICKACTION);
		double merchantDistance = re.getDouble(SearchConstant.DISTANCE);
		String merchantLogoUrl = re.getString(KEY_ICON);
		String merchantDetailUrl = re.getString(KEY_URL);
		// Only sources 10, 1 and 5 build an item. Any other value returns null, which parseResult
		// skips.
		switch (source) {
		case 10:
			String dianpingRate = re.getString(KEY_RATING);
			String merchantTag = re.getString(KEY_EX_TAG);
			item = HMTResultItem.createDianpingItem(merchantName, merchantNumber,
					dianpingRate, merchantTag, merchantDistance, clickAction,
					merchantLogoUrl, merchantDetailUrl);
			break;
		case 1://普通正常号码
			// hit_words is trimmed and split on "|", e.g. "pizza|delivery " gives ["pizza",
			// "delivery"]. An empty string leaves the array null.
			String hitWords = re.getString(SearchConstant.HITWORD);
			String[] hitWordsArray = null;
			if (!TextUtils.isEmpty(hitWords)) 
				hitWordsArray = hitWords.trim().split("\\|");
			item = HMTResultItem.createNormalResult( merchantName, merchantNumber, merchantDistance,
					clickAction, hitWordsArray,merchantDetailUrl);
			break;
		case 5://运营位
			String rating = re.getString(KEY_RATING);
			item = HMTResultItem.createOperateItem(merchantName, merchantNumber, clickAction,
					merchantLogoUrl, merchantDetailUrl, rating);
			break;
		}
		return item;
	}

	
}
