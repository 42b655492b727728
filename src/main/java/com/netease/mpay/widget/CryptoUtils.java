/*
 * Decrypts a byte array with an AES key and returns the plain bytes, or null on any crypto
 * failure.
 */
package com.netease.mpay.widget;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses AesEncryptor.aesEncrypt: AES/ECB with PKCS#5/7 padding (the same bytes under either
 * name).
 */
public class CryptoUtils {

    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
