package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 通话记录消息的附件。
 */
public interface AVChatAttachment extends MsgAttachment {
    int getDuration();

    AVChatRecordState getState();

    AVChatType getType();

    boolean isMultiUser();
}
