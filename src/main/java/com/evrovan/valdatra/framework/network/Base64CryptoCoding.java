package com.evrovan.valdatra.framework.network;

import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.valdatra.core.util.coding.AbstractCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;

import java.io.UnsupportedEncodingException;

/**
 * CryptoCoding carried as Base64 text: encode gives the UTF-8 bytes of Base64(encrypt(content)),
 * decode reverses it (surrounding white space is ignored). Null when the input can't be coded.
 */
public class Base64CryptoCoding extends AbstractCoding {
	private final CryptoCoding mCrypto = new CryptoCoding();

	@Override
	public byte[] encode(byte[] content) {
		String s = Base64.encode(mCrypto.encode(content));
		if (s == null) {
			return null;
		}
		try {
			return s.getBytes(UTF8_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public byte[] decode(byte[] content) {
		if (content == null) {
			return null;
		}
		try {
			return mCrypto.decode(Base64.decode(new String(content, UTF8_CHARSET).trim()));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
