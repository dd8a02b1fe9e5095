package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK: a message with a title, description, thumbnail and one media object. */
public final class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The content of a message. */
    public interface IMediaObject {
    }
}
