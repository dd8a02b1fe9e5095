package com.netease.cloud.nos.android.exception;

/**
 * The cloud storage upload was asked with missing or wrong parameters (no file, no bucket, key
 * or token).
 */
public class UploadParamException extends Exception {
    public UploadParamException(String message) {
        super(message);
    }
}
