package com.netease.nrtc.sdk.common;

/**
 * Stand-in for the NRTC audio frame (see IRtcEngine).
 */
public class NRtcAudioFrame {
    public byte[] data;
    public int dataLen;
    public int channels;
    public int audioFormat;
    public int sampleRateInHz;
}
