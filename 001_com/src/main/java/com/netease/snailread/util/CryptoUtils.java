package com.netease.snailread.util;

/**
 * The crypto helper under the name the request code uses; see CryptoUtils2.
 */
public class CryptoUtils extends CryptoUtils2 {
}
