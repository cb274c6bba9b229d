/*
 * Performs one blocking HTTP GET for a fixed URI and returns the body as trimmed UTF-8 text, or
 * null when the status is outside 200 to 300 inclusive.
 */
package com.evrovan.hmt.sdk.network;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpGetBase {

	private String mUriPath; 
	
	private static final int TIME_OUT = 20 * 1000;
	
	public HttpGetBase(String uri) {
		mUriPath = uri;
	}
	
	public String toGet() throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		
		// Twenty seconds each for connecting and for waiting on socket data.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
		
		String strResult = null;
		try {
			HttpGet httpGet = new HttpGet(mUriPath);

			HttpResponse httpResponse = httpclient.execute(httpGet);
			int StatusCode = httpResponse.getStatusLine().getStatusCode();
	        if (StatusCode >= HttpStatus.SC_OK && StatusCode <= HttpStatus.SC_MULTIPLE_CHOICES) {
	        	strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
	        	strResult = strResult.trim();
	        }
		} catch (Exception e) {
			// Failures go back to the caller. The finally block still shuts the client down, so
			// each call creates and releases its own client.
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	
}
