package com.evrovan.hmt.sdk.util;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks), shared by the SDK's request coding
 * and the core's Base64Coding.
 */
public final class Base64 {
	private Base64() {
	}

	/** Null for null input. */
	public static String encode(byte[] content) {
		return content == null ? null : android.util.Base64.encodeToString(content,
				android.util.Base64.NO_WRAP);
	}

	/** Null for null or malformed input. */
	public static byte[] decode(String content) {
		if (content == null) {
			return null;
		}
		try {
			return android.util.Base64.decode(content, android.util.Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
