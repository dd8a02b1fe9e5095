package com.netease.loginapi.expose;

/** The SDK could not be set up (missing context, product or keys). */
public class SDKInitException extends RuntimeException {
    public SDKInitException(String message) {
        super(message);
    }

    public SDKInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
