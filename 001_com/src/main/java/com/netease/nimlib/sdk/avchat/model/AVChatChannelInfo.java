package com.netease.nimlib.sdk.avchat.model;

/**
 * 多人房间的信息。
 */
public interface AVChatChannelInfo {
    long getTimetagMs();
}
