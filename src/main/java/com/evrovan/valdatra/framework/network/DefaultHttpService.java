package com.evrovan.valdatra.framework.network;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.coding.AbstractCoding;
import com.evrovan.valdatra.core.util.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * HttpService over HttpURLConnection. The framework's servers code their replies (and form values)
 * with Base64CryptoCoding, the default coding here; plain resources such as pictures are fetched
 * with an explicit PlainCoding. A reply other than 2xx is an IOException.
 */
public class DefaultHttpService implements HttpService {
	private static final int DEFAULT_TIMEOUT = 20 * 1000;
	private static final String UTF8 = "UTF-8";

	private AbstractCoding defaultCoding() {
		return new Base64CryptoCoding();
	}

	@Override
	public String fetchStringByGet(URI uri) throws IOException {
		return fetchStringByGet(uri, defaultCoding());
	}

	@Override
	public String fetchStringByGet(URI uri, AbstractCoding coding) throws IOException {
		return toText(fetchBytesByGet(uri, coding));
	}

	@Override
	public byte[] fetchBytesByGet(URI uri) throws IOException {
		return fetchBytesByGet(uri, defaultCoding());
	}

	@Override
	public byte[] fetchBytesByGet(URI uri, AbstractCoding coding) throws IOException {
		return fetchBytesByGet(uri, DEFAULT_TIMEOUT, coding);
	}

	@Override
	public byte[] fetchBytesByGet(URI uri, int timeoutMillis, AbstractCoding coding)
			throws IOException {
		return coding.decode(request(uri, timeoutMillis, null, null));
	}

	@Override
	public JSONObject fetchJsonByGet(URI uri) throws IOException {
		return JSON.jsonFromString(fetchStringByGet(uri));
	}

	@Override
	public JSONObject fetchJsonByPost(URI uri, Map<String, String> form) throws IOException {
		return JSON.jsonFromString(fetchStringByPost(uri, form, defaultCoding()));
	}

	@Override
	public JSONObject fetchJsonByPost(URI uri, HttpEntity entity, AbstractCoding coding)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		entity.writeTo(body);
		Header type = entity.getContentType();
		byte[] reply = request(uri, DEFAULT_TIMEOUT, body.toByteArray(),
				type == null ? "application/octet-stream" : type.getValue());
		return JSON.jsonFromString(toText(coding.decode(reply)));
	}

	@Override
	public String fetchStringByPost(URI uri, Map<String, String> form, AbstractCoding coding)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		if (form != null) {
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : coding.encodeUTF8ToUTF8(e.getValue());
				sb.append(URLEncoder.encode(e.getKey(), UTF8)).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, UTF8));
			}
		}
		byte[] reply = request(uri, DEFAULT_TIMEOUT, sb.toString().getBytes(UTF8),
				"application/x-www-form-urlencoded; charset=UTF-8");
		return toText(coding.decode(reply));
	}

	@Override
	public JSONObject repeatfetchJsonByGet(URI uri, int tries) {
		for (int i = 0; i < tries; i++) {
			try {
				JSONObject j = fetchJsonByGet(uri);
				if (j != null) {
					return j;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** GET when body is null, else POST of body; returns the raw reply body. */
	private byte[] request(URI uri, int timeoutMillis, byte[] body, String contentType)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
		InputStream in = null;
		try {
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					StreamUtil.close(out);
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			in = conn.getInputStream();
			byte[] bytes = FileUtil.readBytes(in);
			if (bytes == null) {
				throw new IOException("read failed for " + uri);
			}
			return bytes;
		} finally {
			StreamUtil.close(in);
			conn.disconnect();
		}
	}

	private static String toText(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, UTF8);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
