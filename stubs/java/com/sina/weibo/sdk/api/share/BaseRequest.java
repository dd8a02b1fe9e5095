package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK (not served by any registry), written from the app's calls only:  a request to the Weibo app. */
public abstract class BaseRequest {
    public String transaction;
}
