package com.netease.nrtc.engine.rawapi;

/**
 * Stand-in for the NRTC channel configuration (see IRtcEngine).
 */
public class RtcConfig {
    public int rtcMode;
    public long userId;
    public long channel;
    public int userType;
    public int peerUserType;
    public byte[] encryptToken;
    public int encrypt_type;
    public String turn;
    public String proxy;
    public String netOptionalParam;
    public String audioOptionalParam;
    public String videoOptionalParam;
}
