/*
 * Hashes bytes with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.evrovan.hmt.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	public static final int MD5LENGTH = 64;

	/**
	 * Returns null only when the MD5 algorithm is unavailable.
	 */
	public static String md5Encoding(byte[] content) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(content);

			return toHex(md.digest());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String toHex(byte[] buf) {
		StringBuilder sBuilder = new StringBuilder(128);
		for (int i = 0; i < buf.length; i++) {
			// The mask undoes sign extension: byte 0xAB is -85, and >>4 gives -6, which & 0xF
			// turns into 10 ('a'). The low nibble is 11 ('b').
			int hi = (buf[i] >> 4) & 0xF;
			int lo = buf[i] & 0xF;

			sBuilder.append((char) (hi > 9 ? hi - 10 + 'a' : hi + '0'));
			sBuilder.append((char) (lo > 9 ? lo - 10 + 'a' : lo + '0'));
		}
		return sBuilder.toString();
	}
}
