/*
 * Turns a detail-panel JSON response into a DetailInfoEntry. parse checks the top-level status,
 * reads the "data" object, and builds every linked item and item list through parseCommonItems,
 * parseCommonItemFromObject and parseCommonItem. An item is kept only if it has both a description
 * and a URI. Failures are swallowed: a failed response gives null, a bad list element is skipped,
 * and a bad icon id becomes -1.
 */
package com.evrovan.valdatra.app.search.detail;

import android.text.TextUtils;

import com.evrovan.valdatra.core.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailInfoParser {

	public static final String KEY_STATUS = "status";
	
	public static final String KEY_PIC_URL = "photo_url";
	
	public static final String KEY_NAME = "name";
	
	public static final String KEY_PHONE_NUMBER_ARRAY = "phones";
	
	public static final String KEY_ADDRESS_NAME = "address";
	
	public static final String KEY_WEB_SITE = "official_web";
	
	public static final String KEY_WEIBO = "weibo";
	
	public static final String KEY_SOURCE = "source";
	
	public static final String KEY_ADDRESS_LAT = "latitude";
	
	public static final String KEY_ADDRESS_LON = "longitude";
	
	public static final String KEY_TUAN_GOU_INFO_ARRAY = "deals";

	public static final String KEY_EXTRA_INFO_ARRAY = "extra";
	
	public static final String KEY_COMMON_ITEM_INFO_URI = "uri";
	
	public static final String KEY_COMMON_ITEM_INFO_DESC = "description";
	
	public static final String KEY_COMMON_ITEM_INFO_ICON_URL = "icon_url";
	
	public static final String KEY_COMMON_ITEM_INFO_ICON_TYPE = "icon_id";

	/**
	 * Used as the extra field key for deals only.
	 */
	public static final String KEY_COMMON_ITEM_INFO_PRICE = "price";
	
	public static final String KEY_COMMON_ITEM_INFO_PINGBACK = "pb";
	
	public static final String KEY_COMMON_ITEM_INFO_PINGBACK_FROM_TUIJIAN = "pb_tj";
	
	public static final String KEY_COUPONS_INFO_ARRAY = "coupons";
	
	public static final String KEY_RATING_NUM = "ratingNum";
	
	public static final String KEY_RATING_TITLE = "ratingTitle";
	
	public static DetailInfoEntry parse(JSONObject j)
	{
		if(j == null)
			return null;
		String responseStatus = JSON.getString(j, KEY_STATUS, "");
		// A status of "ng" in any letter case marks a failed response; any other value, including
		// an absent one, goes on to parsing.
		if("ng".equalsIgnoreCase(responseStatus))
		{
			return null;
		}
		
		DetailInfoEntry entry = null;
		// Any exception thrown below leaves entry null, so the caller gets null rather than a
		// partly built entry.
		try
		{
			j = JSON.getObj(j, "data", null);
			if(j == null)
				return null;
			
			String name = JSON.getString(j, KEY_NAME, ""); 
			String picUrl = JSON.getString(j, KEY_PIC_URL, "");
			String addr = JSON.getString(j, KEY_ADDRESS_NAME, "");
			JSONObject tmpObj = JSON.getObj(j, KEY_WEB_SITE, null);
			DetailInfoCommonActionItemEntry webSite = parseCommonItem(tmpObj,"");
			tmpObj = JSON.getObj(j, KEY_WEIBO, null);
			DetailInfoCommonActionItemEntry weibo = parseCommonItem(tmpObj,"");
			double lat = JSON.getDouble(j, KEY_ADDRESS_LAT, 0);
			double lon = JSON.getDouble(j, KEY_ADDRESS_LON, 0);
			JSONArray phoneArray = JSON.getArray(j, KEY_PHONE_NUMBER_ARRAY, null);
			String[] phones = null;
			// An absent or empty phone array leaves phones null rather than a zero-length array.
			if(phoneArray != null && phoneArray.length() > 0)
			{
				phones = new String[phoneArray.length()];
				for(int i = 0;i<phoneArray.length();i++)
				{
					phones[i] = phoneArray.getString(i);
				}
			}
			tmpObj = JSON.getObj(j, KEY_SOURCE, null);
			DetailInfoCommonActionItemEntry source = parseCommonItem(tmpObj,"");
			// Only deals carry an extra value, read from the price key; coupons and extra items
			// pass an empty key, so their extra stays empty.
			List<DetailInfoCommonActionItemEntry> tuanGouList = parseCommonItems(JSON.getArray(j, KEY_TUAN_GOU_INFO_ARRAY, null),KEY_COMMON_ITEM_INFO_PRICE);
			List<DetailInfoCommonActionItemEntry> couponsList = parseCommonItems(JSON.getArray(j, KEY_COUPONS_INFO_ARRAY, null),"");
			List<DetailInfoCommonActionItemEntry> extraInfo = parseCommonItems(JSON.getArray(j, KEY_EXTRA_INFO_ARRAY, null),"");
			String ratingNum = JSON.getString(j, KEY_RATING_NUM, "");
			String ratingTitle = JSON.getString(j, KEY_RATING_TITLE, "");
			entry = new DetailInfoEntry(picUrl, name, phones, addr, webSite, weibo, source, lat, lon, tuanGouList, couponsList, extraInfo, ratingNum, ratingTitle);
		}
		catch(Exception e)
		{
		}
		
		return entry;
	}
	
	/**
	 * Returns null both for a null array and when no element yields an item, so callers never
	 * receive an empty list; each element is parsed on its own, and one that throws is skipped.
	 */
	public static List<DetailInfoCommonActionItemEntry> parseCommonItems(JSONArray j,String extraKeyName)
	{
		if(j == null)
			return null;
		
		List<DetailInfoCommonActionItemEntry> l = new ArrayList<DetailInfoCommonActionItemEntry>();
		for(int i = 0;i<j.length();i++)
		{
			try
			{
				DetailInfoCommonActionItemEntry item = parseCommonItemFromObject(j.get(i), extraKeyName);
				if(item != null)
					l.add(item);
			}
			catch(Exception e)
			{
			}
		}
		
		return l.size() <= 0 ? null : l;
	}
	
	/**
	 * Accepts an element that is either a JSONObject or a string of JSON text; a string that fails
	 * to parse gives null, and any other type reaches parseCommonItem as null, which also gives
	 * null.
	 */
	public static DetailInfoCommonActionItemEntry parseCommonItemFromObject(Object obj,String extraKeyName)
	{
		JSONObject commonItem = null;
		if(obj instanceof JSONObject)
		{
			commonItem = (JSONObject) obj;
		}
		else if(obj instanceof String)
		{
			try
			{
				commonItem = new JSONObject((String)obj);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		
		return parseCommonItem(commonItem,extraKeyName);
	}
	
	/**
	 * Yields null unless the object is non-null and both description and uri are non-empty, e.g.
	 * an item with a description but an empty uri is dropped.
	 */
	public static DetailInfoCommonActionItemEntry parseCommonItem(JSONObject commonItem,String extraKeyName)
	{
		DetailInfoCommonActionItemEntry entry = null;
		if(commonItem != null)
		{
			String desc = JSON.getString(commonItem, KEY_COMMON_ITEM_INFO_DESC, "");
			String uriStr = JSON.getString(commonItem, KEY_COMMON_ITEM_INFO_URI, "");
			if(!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(uriStr))
			{
				String iconUrl = JSON.getString(commonItem, KEY_COMMON_ITEM_INFO_ICON_URL, "");
				int iconType = -1;
				try
				{
					String t = JSON.getString(commonItem, KEY_COMMON_ITEM_INFO_ICON_TYPE, "");
					// Surrounding spaces are trimmed first, so " 3 " gives 3; a missing or
					// non-numeric value such as "a1" keeps -1.
					iconType = Integer.parseInt(t.trim());
					
				}
				catch(Exception e)
				{
				}
				
				// An empty key name skips the lookup and gives an empty extra.
				String extra = TextUtils.isEmpty(extraKeyName) ? "" : JSON.getString(commonItem, extraKeyName, "");
				String pb = JSON.getString(commonItem, KEY_COMMON_ITEM_INFO_PINGBACK, "");
				String pbTJ = JSON.getString(commonItem, KEY_COMMON_ITEM_INFO_PINGBACK_FROM_TUIJIAN, "");
				entry = new DetailInfoCommonActionItemEntry(iconUrl, iconType, desc, uriStr,extra, pb, pbTJ);
			}
		}
		return entry;
	}
	
}
