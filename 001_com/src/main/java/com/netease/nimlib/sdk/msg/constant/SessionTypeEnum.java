package com.netease.nimlib.sdk.msg.constant;

/**
 * 会话类型：单聊、群聊、系统。
 */
public enum SessionTypeEnum {
    None(-1),
    P2P(0),
    Team(1),
    System(10001);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return P2P;
    }
}
