package com.evrovan.valdatra.core.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request coding of the number service, done in Java: AES-128/CBC/PKCS5 with a fixed key and
 * IV. encryptCommon/decryptCommon code the query strings and replies; encryptUpload codes upload
 * bodies with the same cipher, so decryptCommon reads them back. Null in gives null out, and
 * input that can't be decrypted gives null.
 */
public final class Native {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final byte[] KEY = { 0x56, 0x61, 0x6c, 0x64, 0x61, 0x74, 0x72, 0x61, 0x2d, 0x52,
			0x65, 0x71, 0x2d, 0x4b, 0x65, 0x79 };
	private static final byte[] IV = { 0x13, 0x57, 0x24, 0x68, 0x35, 0x79, 0x46, 0x0a, 0x5b, 0x2c,
			0x6d, 0x3e, 0x7f, 0x10, 0x21, 0x32 };

	private Native() {
	}

	public static byte[] encryptCommon(String content) {
		if (content == null) {
			return null;
		}
		try {
			return crypt(Cipher.ENCRYPT_MODE, content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static byte[] decryptCommon(byte[] content) {
		return crypt(Cipher.DECRYPT_MODE, content);
	}

	public static byte[] encryptUpload(byte[] content) {
		return crypt(Cipher.ENCRYPT_MODE, content);
	}

	private static byte[] crypt(int mode, byte[] content) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(content);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
