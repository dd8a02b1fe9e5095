package com.netease.nimlib.avchat;

/**
 * 本机电话（非音视频通话）的状态，由 AVChatManagerImpl.notifyPhoneState 接收。
 */
public final class PhoneStateMonitor {
    public enum PhoneState {
        IDLE,
        INCOMING_CALL,
        DIALING_IN,
        DIALING_OUT
    }
}
