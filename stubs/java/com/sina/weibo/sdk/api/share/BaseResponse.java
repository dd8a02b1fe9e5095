package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK (not served by any registry), written from the app's calls only:  the Weibo app's answer (errCode 0 sent, 1 cancelled, 2 failed). */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
