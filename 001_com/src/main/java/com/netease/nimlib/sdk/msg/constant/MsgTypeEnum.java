package com.netease.nimlib.sdk.msg.constant;

/**
 * 消息类型。
 */
public enum MsgTypeEnum {
    undef(-1, "Unknown"),
    text(0, ""),
    image(1, "[图片]"),
    audio(2, "[语音消息]"),
    video(3, "[视频]"),
    location(4, "[位置]"),
    notification(5, "[通知消息]"),
    file(6, "[文件]"),
    avchat(7, "[音视频通话]"),
    tip(10, ""),
    custom(100, "[自定义消息]");

    private final int value;
    private final String sendMessageTip;

    MsgTypeEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public int getValue() {
        return value;
    }

    public String getSendMessageTip() {
        return sendMessageTip;
    }

    public static MsgTypeEnum typeOfValue(int value) {
        for (MsgTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return undef;
    }
}
