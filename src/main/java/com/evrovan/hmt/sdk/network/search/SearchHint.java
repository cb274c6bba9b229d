/*
 * Fetches word suggestions. getHint puts the typed word and the city into a GET URL as URL-encoded
 * query parameters, sends it through HttpGetBase, and turns the reply, expected to be a JSON array
 * of strings, into a list.
 */
package com.evrovan.hmt.sdk.network.search;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.network.HttpGetBase;
import com.evrovan.hmt.sdk.network.NetConstant;
import com.evrovan.hmt.sdk.network.NetWorkBase;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHint extends NetWorkBase{
	public SearchHint(Context context) {
		super(context);
	}

	public ArrayList<String> getHint(String value,String city) throws Exception {
		String uriPath = buildSearchHintProtocal(value,city);
		HttpGetBase httpget = new HttpGetBase(uriPath);
		String result = httpget.toGet();
		return parseResult(result);
	}
	
	private String buildSearchHintProtocal(String words,String city) {
		return NetConstant.getSearchHintUrl()
				+ "?word=" + URLEncoder.encode(words)
				+ "&city="+URLEncoder.encode(city);
	}
	
	private ArrayList<String> parseResult(String resultStr) {
		// An empty or null reply gives null rather than an empty list, so callers must check for
		// null.
		if(TextUtils.isEmpty(resultStr))
			return null;
		ArrayList<String> results = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(resultStr);
			int length = jsonArray.length();
			for(int i=0;i<length;i++){
				String result = (String) jsonArray.get(i);
				results.add(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}
}
