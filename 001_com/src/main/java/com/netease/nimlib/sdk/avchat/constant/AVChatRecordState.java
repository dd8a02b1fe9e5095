package com.netease.nimlib.sdk.avchat.constant;

/**
 * 通话记录的结果：接通、未接、拒接、取消。
 */
public enum AVChatRecordState {
    Success(1),
    Missed(2),
    Rejected(3),
    Canceled(4);

    private final int value;

    AVChatRecordState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AVChatRecordState stateOfValue(int value) {
        for (AVChatRecordState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return Success;
    }
}
