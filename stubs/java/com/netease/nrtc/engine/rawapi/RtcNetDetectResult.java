package com.netease.nrtc.engine.rawapi;

/**
 * Stand-in for the NRTC net detect result (see IRtcEngine).
 */
public class RtcNetDetectResult {
    public String uuid;
    public int loss;
    public int rttMax;
    public int rttMin;
    public int rttAvg;
    public int rttMdev;
    public String detailInfo;

    public String toJson() {
        return "{\"uuid\":\"" + uuid + "\",\"loss\":" + loss + ",\"rttMax\":" + rttMax + ",\"rttMin\":" + rttMin
                + ",\"rttAvg\":" + rttAvg + ",\"rttMdev\":" + rttMdev + "}";
    }
}
