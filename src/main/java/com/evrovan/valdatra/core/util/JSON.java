package com.evrovan.valdatra.core.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON readers: a null object, a missing key or a value of another type gives the
 * default.
 */
public final class JSON {
	private JSON() {
	}

	public static int getInt(JSONObject j, String key, int defValue) {
		return j == null ? defValue : j.optInt(key, defValue);
	}

	public static double getDouble(JSONObject j, String key, double defValue) {
		return j == null ? defValue : j.optDouble(key, defValue);
	}

	public static String getString(JSONObject j, String key, String defValue) {
		if (j == null || !j.has(key) || j.isNull(key)) {
			return defValue;
		}
		return j.optString(key, defValue);
	}

	public static JSONObject getObj(JSONObject j, String key, JSONObject defValue) {
		if (j == null) {
			return defValue;
		}
		JSONObject o = j.optJSONObject(key);
		return o == null ? defValue : o;
	}

	public static JSONArray getArray(JSONObject j, String key, JSONArray defValue) {
		if (j == null) {
			return defValue;
		}
		JSONArray a = j.optJSONArray(key);
		return a == null ? defValue : a;
	}

	/** The parsed object, or null for empty or malformed text. */
	public static JSONObject jsonFromString(String s) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	/** Every key of the object with its value as text; null for a null object. */
	public static ArrayList<Pair<String, String>> getItems(JSONObject j) {
		if (j == null) {
			return null;
		}
		ArrayList<Pair<String, String>> items = new ArrayList<Pair<String, String>>();
		Iterator<String> keys = j.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			items.add(new Pair<String, String>(key, j.optString(key, null)));
		}
		return items;
	}
}
