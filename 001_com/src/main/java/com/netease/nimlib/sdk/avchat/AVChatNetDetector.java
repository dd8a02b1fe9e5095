/*
 * Static entry points for network detection. Starting passes a callback to NetDetectHelper and
 * returns an id, and stopping hands that id to IRtcEngine.
 */
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.avchat.NetDetectHelper;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

/**
 * 网络探测器
 */
public class AVChatNetDetector {

    /**
     * 开始探测
     *
     * @return detectId 唯一标识
     */
    public static String startNetDetect(AVChatNetDetectCallback callback) {
        return NetDetectHelper.startNetDetect(callback);
    }

    /**
     * 主动停止探测
     */
    public static void stopNetDetect(String detectId) {
        IRtcEngine.stopNetDetect(detectId);
    }
}
