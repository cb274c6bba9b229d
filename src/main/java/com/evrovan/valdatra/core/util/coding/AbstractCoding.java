package com.evrovan.valdatra.core.util.coding;

import java.io.UnsupportedEncodingException;

/**
 * A reversible coding of byte arrays, with helpers for UTF-8 text. Codings return null when the
 * input can't be coded.
 */
public abstract class AbstractCoding {
	protected static final String UTF8_CHARSET = "utf-8";

	public abstract byte[] encode(byte[] content);

	public abstract byte[] decode(byte[] content);

	/** Encodes the bytes and reads the result as UTF-8 text. */
	public String encodeBytesToUTF8(byte[] bytes) {
		return toUTF8(encode(bytes));
	}

	/** Decodes the UTF-8 bytes of the text. */
	public byte[] decodeUTF8ToBytes(String strInUTF8) {
		return strInUTF8 == null ? null : decode(toBytes(strInUTF8));
	}

	/** Encodes the UTF-8 bytes of the text and reads the result as UTF-8 text. */
	public String encodeUTF8ToUTF8(String str) {
		return str == null ? null : encodeBytesToUTF8(toBytes(str));
	}

	private static byte[] toBytes(String s) {
		try {
			return s.getBytes(UTF8_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static String toUTF8(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, UTF8_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
