package com.netease.nimlib.sdk.avchat;

/**
 * 网络探测结果的回调。
 */
public interface AVChatNetDetectCallback {
    void onDetectResult(String id, int code, int loss, int rttMax, int rttMin, int rttAvg, int mdev, String info);
}
