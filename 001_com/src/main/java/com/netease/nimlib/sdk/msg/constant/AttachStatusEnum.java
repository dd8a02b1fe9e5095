package com.netease.nimlib.sdk.msg.constant;

/**
 * 附件的传输状态。
 */
public enum AttachStatusEnum {
    def(0),
    transferring(1),
    transferred(2),
    fail(3);

    private final int value;

    AttachStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
