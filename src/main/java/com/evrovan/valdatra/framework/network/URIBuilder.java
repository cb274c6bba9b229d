package com.evrovan.valdatra.framework.network;

import com.evrovan.hmt.sdk.network.NetConstant;
import com.evrovan.valdatra.core.util.coding.AbstractCoding;
import com.evrovan.valdatra.core.util.coding.PlainCoding;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Builds an http URI from a host (no scheme), an API path and query parameters. addParam values go
 * through the builder's coding (plain unless one is given); addAdditionalParam values are taken as
 * they are. Every value is URL-escaped.
 */
public class URIBuilder {
	private final String mHost;
	private final String mApi;
	private final AbstractCoding mCoding;
	private final StringBuilder mQuery = new StringBuilder();

	public URIBuilder(String host, String api) {
		this(host, api, new PlainCoding());
	}

	public URIBuilder(String host, String api, AbstractCoding coding) {
		mHost = host;
		mApi = api;
		mCoding = coding;
	}

	public URIBuilder(HostApiInfo hostApi) {
		this(hostApi.getHost(), hostApi.getAPI());
	}

	public URIBuilder addParam(String key, String value) {
		return append(key, value == null ? "" : mCoding.encodeUTF8ToUTF8(value));
	}

	public URIBuilder addAdditionalParam(String key, String value) {
		return append(key, value);
	}

	private URIBuilder append(String key, String value) {
		if (mQuery.length() > 0) {
			mQuery.append('&');
		}
		mQuery.append(escape(key)).append('=').append(escape(value == null ? "" : value));
		return this;
	}

	public URI toURI() {
		return build(mQuery.toString());
	}

	/** The URI of a request of the number SDK's protocol, which carries its protocol version. */
	public URI toURI_SDK() {
		String v = "v=" + escape(NetConstant.VERSION);
		return build(mQuery.length() > 0 ? mQuery + "&" + v : v);
	}

	private URI build(String query) {
		StringBuilder sb = new StringBuilder("http://").append(mHost);
		if (mApi != null) {
			sb.append(mApi);
		}
		if (query.length() > 0) {
			sb.append('?').append(query);
		}
		return URI.create(sb.toString());
	}

	private static String escape(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
