package com.netease.nrtc.engine.rawapi;

/**
 * Stand-in for the NRTC net detect callback (see IRtcEngine).
 */
public interface IRtcNetDetectHandler {
    void onDetectResult(int code, RtcNetDetectResult result);
}
