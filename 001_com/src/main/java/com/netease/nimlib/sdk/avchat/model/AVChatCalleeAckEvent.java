package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

/**
 * 被叫方的应答（同意、拒绝、忙）。同意时带本地设备是否已就绪。
 */
public class AVChatCalleeAckEvent extends AVChatCommonEvent {
    private boolean deviceReady;

    public AVChatCalleeAckEvent(AVChatEventType event, AVChatData chatData) {
        super(event, chatData);
    }

    public boolean isDeviceReady() {
        return deviceReady;
    }

    public void setDeviceIsReady(boolean deviceReady) {
        this.deviceReady = deviceReady;
    }
}
