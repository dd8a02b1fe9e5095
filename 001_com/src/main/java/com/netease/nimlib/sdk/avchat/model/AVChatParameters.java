package com.netease.nimlib.sdk.avchat.model;

import com.netease.nrtc.engine.rawapi.RtcParameters;

/**
 * 音视频引擎的参数。
 */
public class AVChatParameters {
    private RtcParameters parameters = new RtcParameters();

    public RtcParameters getParameters() {
        return parameters;
    }

    public void setParameters(RtcParameters parameters) {
        this.parameters = parameters;
    }

    public void set(String key, Object value) {
        parameters.setObject(key, value);
    }
}
