/*
 * Computes the MD5 digest of a byte array with the platform MessageDigest and renders it as
 * lowercase hex; check compares a given hex string against that result.
 */
package com.evrovan.valdatra.core.util.coding;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码工具，md5加密
 */
public final class MD5 {

	private MD5() {}

	/**
	 * MD5编码，返回十六进制小写字符串
	 */
	public static String encode(byte[] content) {
		// 返回值
		String strRet = null;

		// 使用java自带的md5
		try {
			// If MD5 is unavailable, the stack trace is printed and null is returned.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(content);
			strRet = toHex(md5.digest());
		} catch (NoSuchAlgorithmException exce) {
			exce.printStackTrace();
		}
		return strRet;
	}

	private static String toHex(byte[] buf) {
		// 会相当长，用StringBuilder提高效率
		StringBuilder sBuilder = new StringBuilder(128);

		// 组装成指定的字符串
		for (int i = 0; i < buf.length; i++) {
			// The mask drops sign extension, so byte -1 gives 15 here and 'f' below, while 0xAB
			// becomes "ab".
			int hByte = buf[i] >> 4 & 0x0f;
			int lByte = buf[i] & 0x0f;
			sBuilder.append((char) (hByte > 9 ? hByte - 10 + 'a' : hByte + '0'));
			sBuilder.append((char) (lByte > 9 ? lByte - 10 + 'a' : lByte + '0'));
		}
		// 返回
		return sBuilder.toString();
	}

	public boolean check(byte[] content, String md5) {

		if (TextUtils.isEmpty(md5)) {
			return false;
		}

		return md5.equals(encode(content));

	}

}
