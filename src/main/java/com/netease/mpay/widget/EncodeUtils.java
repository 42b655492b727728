/*
 * Static byte, hex and amount helpers: hex encoding for keys and file names, MD5 digests, random
 * bytes from one shared SecureRandom, decimal amount checks and a password strength count. The
 * random source is the only state they keep.
 */
package com.netease.mpay.widget;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class EncodeUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * Lowercase hex, two characters a byte, so the result is also safe as a file name.
     */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The & 0xf removes the sign bits that a negative byte carries into the shift. For
            // byte 0xAB (-85), -85 >> 4 is -6 and -6 & 0xf is 10, giving "a"; 0xAB & 0xf is 11,
            // giving "b"; the result is "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] decode(String hex) {
        // An odd-length string loses its last character, and a non-hex pair throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps values above 127: "ff" parses to 255 and becomes the byte -1.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Compares two decimal amount strings by value: negative, zero or positive as a is less than,
     * equal to or greater than b, so "6" equals "6.00".
     */
    public static int compareAmounts(String a, String b) {
        // Non-numeric text throws NumberFormatException, so unchecked text should go through
        // isInvalidAmount first.
        return new BigDecimal(a).compareTo(new BigDecimal(b));
    }

    public static boolean isInvalidAmount(String amount) {
        // Accepts only digits with at most two decimals. "6" and "6.50" match, so the result is
        // false. "6.555", ".5", "-1" and "" do not match, so the result is true.
        return !amount.matches("\\d+(\\.\\d{1,2})?");
    }

    /**
     * Password level sent as password_level: the number of character kinds used (lowercase,
     * uppercase, digits, others), from 0 for an empty password to 4.
     */
    public static int passwordLevel(String password) {
        boolean lower = false, upper = false, digit = false, other = false;
        for (char c : password.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                other = true;
            }
        }
        // For example, "abc123" gives 2 and "Ab1!" gives 4. Letters outside a to z and A to Z,
        // such as accented ones, count as other.
        return (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
    }
}
