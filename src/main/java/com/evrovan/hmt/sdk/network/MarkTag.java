/*
 * Shared code for the tag upload and cancel requests: MarkPhone sends an action for a number and
 * tag to the mark_tag_php endpoint, and parseJson reads the decoded reply.
 */
package com.evrovan.hmt.sdk.network;

import android.content.Context;

import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.valdatra.core.util.Native;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkTag extends NetWorkBase {

	

	public MarkTag(Context context) {
		super(context);
	}

	protected String MarkPhone(String tag,String callNumber,String action) throws Exception{
		// The tag is URL-encoded before encryption so its text cannot break the &-separated query
		// string.
		String url_mark = URLEncoder.encode(tag);
		String original = NetConstant.getHRV(mContext);
		original += "&num=" + callNumber;
		original += "&action=" + action;
		original += "&tag=" + url_mark;
		byte[] aes_encrypt = Native.encryptCommon(original);
		String uri = NetConstant.getURL()
				+ NetConstant.mark_tag_php + "?v="
				+ NetConstant.VERSION + "&" + "parames=" 
				+ Base64.encode(aes_encrypt);
		HttpGetBase httpget = new HttpGetBase(uri);
		return httpget.toGet();
	}
	
	protected boolean parseJson(JSONObject json,String callNumber,String tag){
		boolean isSuccess = false;
		if (json != null) {
			int result = -1;
			try {
				// A missing or non-integer Result leaves -1, which counts as failure; only 0
				// counts as success.
				result = json.getInt("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(result == 0){
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
}
