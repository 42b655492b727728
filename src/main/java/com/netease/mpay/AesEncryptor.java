/*
 * Encrypts a byte array with AES using a raw key supplied by the caller, in ECB mode with PKCS7
 * padding. It returns the ciphertext, or null when the cipher cannot be created, initialised or
 * run.
 */
package com.netease.mpay;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    public static byte[] aesEncrypt(byte[] bytePlainText, byte[] byteAesKey) {
        SecretKeySpec keySpec = new SecretKeySpec(byteAesKey, "AES");
        byte[] byteEncrypt;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");// "算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byteEncrypt = cipher.doFinal(bytePlainText);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            // Every checked crypto failure becomes a null return, so callers must test for null
            // rather than catch anything.
            byteEncrypt = null;
        }
        return byteEncrypt;
    }
}
