package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK: a link to a web page. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
