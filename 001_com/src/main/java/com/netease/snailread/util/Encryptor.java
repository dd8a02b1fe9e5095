package com.netease.snailread.util;

/**
 * Encrypts the parameters sent to the account service with the app's key; see CryptoUtils2.encrypt.
 */
public class Encryptor {

    /** null when the key does not fit. */
    public String encrypt(String text, String key) {
        return CryptoUtils2.encrypt(text, key);
    }
}
