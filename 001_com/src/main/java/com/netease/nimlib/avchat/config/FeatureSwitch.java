package com.netease.nimlib.avchat.config;

/**
 * 服务器下发的功能开关，按位保存（16 为音视频通话）。未下发时全部打开。
 */
public final class FeatureSwitch {
    private static volatile int switches = ~0;

    public static boolean isEnabled(int feature) {
        return (switches & feature) != 0;
    }

    public static void update(int value) {
        switches = value;
    }
}
