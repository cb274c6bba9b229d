/*
 * Uploads a tag for a number. An empty number or tag, an empty reply, or a reply that fails
 * decoding all give false; network errors from MarkPhone propagate.
 */
package com.evrovan.hmt.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class MarkTagUpload extends MarkTag {

	private static final String ACTION = "upload";// mark动作

	public MarkTagUpload(Context context) {
		super(context);
	}

	public boolean mark(String callNumber, String tag) throws Exception {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(callNumber) && !TextUtils.isEmpty(tag)) {
			String json = MarkPhone(tag, callNumber, ACTION);
			if (!TextUtils.isEmpty(json)) {
				JSONObject result = getJson(parseReturn(json));

				if (result != null) {
					isSuccess = parseJson(result, callNumber, tag);
				}
			}
		}
		return isSuccess;

	}
}
