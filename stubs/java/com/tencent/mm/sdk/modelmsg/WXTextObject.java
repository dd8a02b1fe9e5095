package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK: plain text. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
