/*
 * Hashes a string and renders the digest as lowercase hex.
 */
package com.netease.mobidroid.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    public static final String DEFAULT_ALGORITHM = "SHA-256";

    /**
     * Encodes with the platform default charset; a null or empty algorithm means SHA-256 (64 hex
     * chars), and an unknown one returns null.
     */
    public static String digest(String source, String algorithm) {
        String result = null;
        byte[] datas = source.getBytes();
        try {
            if (algorithm == null || algorithm.equals("")) {
                algorithm = DEFAULT_ALGORITHM;
            }
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(datas);
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits: -1 gives "ff", 10 gives "0a".
     */
    public static String toHex(byte[] bytes) {
        String result = "";
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(((int) bytes[i]) & 0xFF);
            if (temp.length() == 1) {
                result += "0";
            }
            result += temp;
        }
        return result;
    }
}
