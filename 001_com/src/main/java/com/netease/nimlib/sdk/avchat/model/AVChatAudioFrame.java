package com.netease.nimlib.sdk.avchat.model;

/**
 * 一帧音频，供观察者处理。
 */
public class AVChatAudioFrame {
    public byte[] data;
    public int dataLen;
    public int channels;
    public int audioFormat;
    public int sampleRateInHz;
}
