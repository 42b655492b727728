// Stand-in for the old Alipay SDK's Rsa (com.alipay.android.app.encrypt): verifies for real with java.security.
package com.alipay.android.app.encrypt;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class Rsa {
    private static String testKey;

    /**
     * Test setter: the public key to check with instead of the caller's (whose private half no test
     * has), so a test can sign with its own pair; null checks with the caller's key again.
     */
    public static void setPublicKey(String publicKey) {
        testKey = publicKey;
    }

    public static boolean doCheck(String content, String sign, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(testKey != null ? testKey : publicKey)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(key);
        signature.update(content.getBytes("UTF-8"));
        return signature.verify(Base64.getDecoder().decode(sign));
    }
}
