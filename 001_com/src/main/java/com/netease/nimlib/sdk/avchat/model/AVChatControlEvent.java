package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

/**
 * 对方发来的控制命令。
 */
public class AVChatControlEvent extends AVChatCommonEvent {
    private final AVChatControlCommand controlCommand;

    public AVChatControlEvent(AVChatControlCommand controlCommand, AVChatData chatData) {
        super(AVChatEventType.CONTROL_NOTIFICATION, chatData);
        this.controlCommand = controlCommand;
    }

    public AVChatControlCommand getControlCommand() {
        return controlCommand;
    }
}
