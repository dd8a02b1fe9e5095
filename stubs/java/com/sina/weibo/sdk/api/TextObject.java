package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK (not served by any registry), written from the app's calls only:  text of a Weibo post. */
public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
