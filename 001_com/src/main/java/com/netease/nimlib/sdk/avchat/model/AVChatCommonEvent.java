package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.Serializable;

/**
 * 通话事件：事件种类与所属通话。
 */
public class AVChatCommonEvent implements Serializable {
    private final AVChatEventType event;
    private final AVChatData chatData;

    public AVChatCommonEvent(AVChatEventType event, AVChatData chatData) {
        this.event = event;
        this.chatData = chatData;
    }

    public AVChatEventType getEvent() {
        return event;
    }

    public long getChatId() {
        return chatData.getChatId();
    }

    public String getAccount() {
        return chatData.getAccount();
    }

    public AVChatType getChatType() {
        return chatData.getChatType();
    }
}
