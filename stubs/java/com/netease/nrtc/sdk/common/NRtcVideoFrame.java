package com.netease.nrtc.sdk.common;

/**
 * Stand-in for the NRTC video frame (see IRtcEngine).
 */
public class NRtcVideoFrame {
    public byte[] data;
    public int dataLen;
    public int format;
    public int width;
    public int height;
    public int rotate;
}
