package com.netease.nimlib.sdk.avchat.constant;

/**
 * 通话中双方互发的控制命令。
 */
public enum AVChatControlCommand {
    UNKNOWN(-1),
    NOTIFY_AUDIO_ON(1),
    NOTIFY_AUDIO_OFF(2),
    NOTIFY_VIDEO_ON(3),
    NOTIFY_VIDEO_OFF(4),
    SWITCH_AUDIO_TO_VIDEO(5),
    SWITCH_AUDIO_TO_VIDEO_AGREE(6),
    SWITCH_AUDIO_TO_VIDEO_REJECT(7),
    SWITCH_VIDEO_TO_AUDIO(8),
    BUSY(9),
    NOTIFY_RECORD_START(10),
    NOTIFY_RECORD_STOP(11);

    private final int value;

    AVChatControlCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AVChatControlCommand commandOfValue(int value) {
        for (AVChatControlCommand command : values()) {
            if (command.value == value) {
                return command;
            }
        }
        return UNKNOWN;
    }
}
