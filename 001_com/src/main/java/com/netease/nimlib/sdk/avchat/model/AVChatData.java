package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.Serializable;

/**
 * 一次通话的信息。
 */
public interface AVChatData extends Serializable {
    String getAccount();

    long getChatId();

    AVChatType getChatType();

    String getExtra();

    String getPushSound();

    long getTimeTag();
}
