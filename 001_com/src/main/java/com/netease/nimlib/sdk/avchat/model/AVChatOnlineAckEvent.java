package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

/**
 * 本账号的另一在线端对来电的应答。
 */
public class AVChatOnlineAckEvent extends AVChatCommonEvent {
    private final int clientType;

    public AVChatOnlineAckEvent(AVChatEventType event, AVChatData chatData, int clientType) {
        super(event, chatData);
        this.clientType = clientType;
    }

    public int getClientType() {
        return clientType;
    }
}
