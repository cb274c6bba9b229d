/*
 * Shared base for the network requests: it keeps the Context for subclasses, and provides GET
 * helpers and reply decoding. The static helpers fetch a URL into a buffered entity and read it as
 * text or bytes, turning errors into null. parseReturn reverses the encrypted Base64 encoding of
 * replies, and getJson turns the result into a JSONObject.
 */
package com.evrovan.hmt.sdk.network;

import android.content.Context;

import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.valdatra.core.util.Native;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkBase {
	protected Context mContext;
	
	public NetWorkBase(Context context) {
		mContext = context;
	}
	
	protected String removePre(String callNuber) {

		String result = callNuber;

		// For example "+86123" becomes "123". Strings shorter than four characters, or without the
		// +86 prefix, come back unchanged.
		if (callNuber.length() >= 4) {
			String pre = callNuber.substring(0, 3);
			if (pre.equals("+86")) {
				result = callNuber.substring(3, callNuber.length());
			}
		}
		return result;
	}
	
	public JSONObject getJson(String str) {
		JSONObject result = null;
		try {
			// Both null and malformed JSON return null; the parse error is dropped silently.
			if (str == null) {
				result = null;
			} else {
				result = new JSONObject(str);
			}
		} catch (JSONException e) {
		}
		return result;
	}
	
	public static String repeatGetStringForUrl(String url, int repeatTime,
			int timeOut) {
		// Tries at most repeatTime times and returns the first non-null body, so 3 means up to
		// three requests. A count of zero or less sends no request and returns null.
		while (repeatTime-- > 0) {
			String strResult = getStringForUrl(url, timeOut);
			if (strResult != null) {
				return strResult;
			}
		}
		return null;
	}
	
	public static String getStringForUrl(String url, int timeOut) {
		String strResult = null;
		HttpEntity entity = getHttpEntity(url, timeOut);
		if (entity != null) {
			try {
				strResult = EntityUtils.toString(entity, "UTF-8");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return strResult;
	}
	
	private static HttpEntity getHttpEntity(String url, int timeOut) {
		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);

		HttpEntity entity = null;
		HttpResponse httpResponse = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpResponse = httpClient.execute(httpGet);
			int StatusCode = httpResponse.getStatusLine().getStatusCode();
			if (StatusCode >= HttpStatus.SC_OK
					&& StatusCode <= HttpStatus.SC_MULTIPLE_CHOICES) {
				// The entity is buffered before the finally block shuts the connection manager
				// down, so its content can still be read afterwards.
				entity = new BufferedHttpEntity(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return entity;
	}
	
	public static byte[] getBytesForUrl(String url, int timeOut) {
		byte[] byteResult = null;
		HttpEntity entity = getHttpEntity(url, timeOut);
		if (entity != null) {
			try {
				byteResult = EntityUtils.toByteArray(entity);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return byteResult;
	}

	public String parseReturn(String str) {
		String strResult = null;
		if (str != null) {
			// Leading characters are dropped until the length is a multiple of four. A
			// 10-character reply loses its first 2, and the remaining 8 are Base64-decoded and
			// then decrypted.
			int index = str.length() % 4;
			String temp = str.substring(index, str.length());
			byte[] ret_buffer = Base64.decode(temp);
			if (ret_buffer != null) {
				byte[] search_aes = Native.decryptCommon(ret_buffer);
				if (search_aes != null) {
					try {
						strResult = new String(search_aes, "utf-8");
						strResult = strResult.trim();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return strResult;
	}
}
