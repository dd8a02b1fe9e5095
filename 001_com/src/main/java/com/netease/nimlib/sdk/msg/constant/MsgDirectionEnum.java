package com.netease.nimlib.sdk.msg.constant;

/**
 * 消息方向：发出或收到。
 */
public enum MsgDirectionEnum {
    Out(0),
    In(1);

    private final int value;

    MsgDirectionEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MsgDirectionEnum directionOfValue(int value) {
        return value == 1 ? In : Out;
    }
}
