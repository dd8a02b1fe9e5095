package com.netease.cloud.nos.android.c;

/**
 * The cloud storage upload was asked with missing or wrong parameters (no file, no bucket, key
 * or token).
 */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
