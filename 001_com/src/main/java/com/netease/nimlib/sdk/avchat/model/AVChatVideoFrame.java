package com.netease.nimlib.sdk.avchat.model;

/**
 * 一帧视频，供观察者处理。
 */
public class AVChatVideoFrame {
    public byte[] data;
    public int dataLen;
    public int format;
    public int width;
    public int height;
    public int rotate;
}
