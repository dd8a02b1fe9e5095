package com.netease.nimlib.sdk.avchat.constant;

/**
 * 通话超时的种类。
 */
public enum AVChatTimeOutEvent {
    OUTGOING_TIMEOUT,
    INCOMING_TIMEOUT,
    NET_BROKEN_TIMEOUT
}
