package com.netease.snailread.util;

/**
 * Cache keys of urls; the same hash CryptoUtils2.hash gives, so keys match the cache's own.
 */
public class HashUtil {

    public static String digest(String url) {
        return CryptoUtils2.hash(url);
    }
}
