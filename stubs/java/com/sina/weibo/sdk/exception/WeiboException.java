package com.sina.weibo.sdk.exception;

/** Stand-in for the Sina Weibo SDK (not served by any registry), written from the app's calls only:  an SDK error. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
