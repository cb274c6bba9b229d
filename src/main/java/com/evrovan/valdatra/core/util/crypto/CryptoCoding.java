package com.evrovan.valdatra.core.util.crypto;

import com.evrovan.valdatra.core.util.coding.AbstractCoding;

import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The coding of the app's encrypted data files and coded request values: AES-128/CBC/PKCS5 with a
 * fixed key and IV. Returns null for null input or data that can't be decrypted.
 */
public class CryptoCoding extends AbstractCoding {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final byte[] KEY = { 0x76, 0x44, 0x61, 0x74, 0x61, 0x2d, 0x46, 0x69, 0x6c, 0x65,
			0x2d, 0x4b, 0x65, 0x79, 0x2d, 0x31 };
	private static final byte[] IV = { 0x62, 0x0f, 0x3a, 0x71, 0x25, 0x4c, 0x19, 0x58, 0x07, 0x6e,
			0x33, 0x42, 0x2b, 0x7d, 0x11, 0x66 };

	@Override
	public byte[] encode(byte[] content) {
		return crypt(Cipher.ENCRYPT_MODE, content);
	}

	@Override
	public byte[] decode(byte[] content) {
		return crypt(Cipher.DECRYPT_MODE, content);
	}

	/** A stream that decrypts the given encrypted stream as it is read. */
	InputStream getDecryptedInputStream(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return new CipherInputStream(in, newCipher(Cipher.DECRYPT_MODE));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] crypt(int mode, byte[] content) {
		if (content == null) {
			return null;
		}
		try {
			return newCipher(mode).doFinal(content);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private static Cipher newCipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
