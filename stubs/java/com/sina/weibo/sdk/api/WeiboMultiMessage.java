package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK (not served by any registry), written from the app's calls only:  a post made of text and/or a picture. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
