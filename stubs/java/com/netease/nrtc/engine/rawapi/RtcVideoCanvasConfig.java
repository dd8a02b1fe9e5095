package com.netease.nrtc.engine.rawapi;

/**
 * Stand-in for the NRTC video canvas settings (see IRtcEngine).
 */
public class RtcVideoCanvasConfig {
    public final Object render;
    public final long uid;
    public final boolean mirror;
    public final int zOrder;

    public RtcVideoCanvasConfig(Object render, long uid, boolean mirror, int zOrder) {
        this.render = render;
        this.uid = uid;
        this.mirror = mirror;
        this.zOrder = zOrder;
    }
}
