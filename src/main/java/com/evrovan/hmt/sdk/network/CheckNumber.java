/*
 * Looks up a phone number on a remote service and turns the reply into an HMTNumber, and may also
 * post a download notification. check builds a device-and-number query, encrypts and
 * Base64-encodes it into the URL, adds any pending content from HMTDatabase, and fetches it with
 * HttpGetBase. parseReturn and getJson decode the reply, and getHMTNumber reads its fields.
 * showNotify and isExceed limit the notification through a LAST_TIME value kept in Setting.
 */
package com.evrovan.hmt.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.database.HMTDatabase;
import com.evrovan.hmt.sdk.manager.HMTNumber;
import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.hmt.sdk.util.Setting;
import com.evrovan.valdatra.core.util.Native;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNumber extends NetWorkBase {

	public static final String AMOUNT = "amount";
	public static final String TAG = "tag";
	public static final String RATING = "rating";
	public static final String SLOGAN = "slogan";
	public static final String ICON = "icon";
	public static final String DOWN_LINK = "dz_url";
	
	public static final String IN_CALL_FLAG = "qt=rece";
	public static final String OUT_CALL_FLAG = "qt=dial";
	
	/**
	 * 86,400,000 milliseconds, the gap isExceed requires between notifications.
	 */
	static long ONE_DAY = 24 * 3600 * 1000;  
	static String LAST_TIME = "last_show_time";
	
	public CheckNumber(Context context) {
		super(context);
	}
	
	public HMTNumber check(String strNumber) throws Exception {
		HMTNumber hmtNumber = null;
		
		String original = NetConstant.getHRV(mContext);
		original += "&num=" + strNumber;
		if (!NetConstant.isHaveValdatra(mContext)) {
			original += "&dl=1";
		}
		byte[] aes_encrypt = Native.encryptCommon(original);
		String uri = NetConstant.getCheckNumberUrl(Base64.encode(aes_encrypt));
		// Pending content travels in the ex parameter. It is marked sent as soon as any non-null
		// body returns, before decoding, so a reply that later fails to parse still clears it.
		String content = HMTDatabase.getInstance().getSendContent();
		if (!TextUtils.isEmpty(content)) {
			uri += "&ex=" + Base64.encode(Native.encryptCommon(content));
		}
		HttpGetBase httpget = new HttpGetBase(uri);
		String json = httpget.toGet();
		if (json != null && !TextUtils.isEmpty(content)) {
			HMTDatabase.getInstance().onSendSuccess(content);
		}
		// A null body, or one that fails decryption or JSON parsing, gives a null result, and
		// check then returns null.
		JSONObject result = getJson(parseReturn(json));

		if (result != null) {
			hmtNumber = getHMTNumber(strNumber, result);
		}
		
		return hmtNumber;
	}

	private HMTNumber getHMTNumber(String number, JSONObject result) {
		HMTNumber hmtNumber = null;
		try {
			// Both tag and amount must be present. With amount 0, a non-empty tag is needed and
			// the sign of rating picks which label form is built; a non-zero amount builds the
			// count form.
			if (result.has(TAG) && result.has(AMOUNT)) {
				int amount = result.getInt(AMOUNT);
				String tag = result.getString(TAG);
				if (amount == 0) {
					if (!TextUtils.isEmpty(tag)) {
						double rating = result.getDouble(RATING);
						if (rating < 0) {
							hmtNumber = new HMTNumber(number, 2, tag , "搜索");
						} else {
							hmtNumber = new HMTNumber(number, 2, tag,"大众点评", rating);
						}
					}
				} else{
					hmtNumber = new HMTNumber(number, 2, amount, tag);
				}
				
				// getString throws when slogan or icon is missing. The catch then skips
				// showNotify, but the number built so far is still returned.
				String solgan = result.getString(SLOGAN);
				if (hmtNumber != null && !TextUtils.isEmpty(solgan)) {
					hmtNumber.setSolgan(solgan);
				}
				String icon = result.getString(ICON);
				if (hmtNumber != null && !TextUtils.isEmpty(icon)) {
					hmtNumber.setIconUrl(icon);
					hmtNumber.LoadIcon();
				}

			}
			
			showNotify(result);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hmtNumber;
	}

	private void showNotify(JSONObject result) {
		if (result.has(DOWN_LINK) && !NetConstant.isHaveValdatra(mContext) && (isExceed(ONE_DAY))) {
			try {
				String url = result.getString(DOWN_LINK);
				if (!TextUtils.isEmpty(url)) {
					NetConstant.notifyShortRing(mContext, url);
					Setting.getInstance().setLong(LAST_TIME, System.currentTimeMillis());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean isExceed(long dateTime) {
		boolean blnRet = false;
		long currentTime = System.currentTimeMillis();
		long lastTime = Setting.getInstance().getLong(LAST_TIME,0);
		// The first call only stores the current time and returns false, so the notification can
		// first appear on a later check more than a day after that.
		if (lastTime == 0) {
			Setting.getInstance().setLong(LAST_TIME, currentTime);
			blnRet = false;
		} else {
			if (currentTime- lastTime > dateTime) {
				blnRet = true;
			}
		}
		return blnRet;
	}
}
