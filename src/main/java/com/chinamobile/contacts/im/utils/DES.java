package com.chinamobile.contacts.im.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the registration password (user/reg). The key is shared with the server.
 */
public class DES {

    private static final byte[] KEY = "mcontact".getBytes();

    /**
     * DES/ECB/PKCS5Padding under the shared key. DES is part of every Java platform, so a failure
     * here is a platform fault and is thrown.
     */
    public static byte[] desENC(byte[] data) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("DES unavailable", e);
        }
    }

    /**
     * Upper-case hex of the bytes.
     */
    public static String byte2hex(byte[] data) {
        return HexDump.toHexString(data);
    }
}
