package com.evrovan.valdatra.core.network;

import com.evrovan.valdatra.core.util.coding.AbstractCoding;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * HTTP requests. A coding given to a call decodes the reply body and, for form posts, encodes the
 * form values; calls without one use the service's default coding.
 */
public interface HttpService {
	String fetchStringByGet(URI uri) throws IOException;

	String fetchStringByGet(URI uri, AbstractCoding coding) throws IOException;

	byte[] fetchBytesByGet(URI uri) throws IOException;

	byte[] fetchBytesByGet(URI uri, AbstractCoding coding) throws IOException;

	byte[] fetchBytesByGet(URI uri, int timeoutMillis, AbstractCoding coding) throws IOException;

	/** The reply as JSON; null when it is not a JSON object. */
	JSONObject fetchJsonByGet(URI uri) throws IOException;

	JSONObject fetchJsonByPost(URI uri, Map<String, String> form) throws IOException;

	JSONObject fetchJsonByPost(URI uri, HttpEntity entity, AbstractCoding coding) throws IOException;

	String fetchStringByPost(URI uri, Map<String, String> form, AbstractCoding coding)
			throws IOException;

	/** Tries up to tries times; null when every try failed. */
	JSONObject repeatfetchJsonByGet(URI uri, int tries);
}
