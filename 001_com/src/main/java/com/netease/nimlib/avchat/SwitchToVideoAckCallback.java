package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

/**
 * flag decides whether success also enables video. With false, success only notifies the callback.
 * Failures never change video state.
 */
final class SwitchToVideoAckCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    final boolean flag;

    final AVChatCallback callback;

    SwitchToVideoAckCallback(AVChatManagerImpl manager, boolean flag, AVChatCallback callback) {
        this.manager = manager;
        this.flag = flag;
        this.callback = callback;
    }



    public final void onException(Throwable exception) {
        AVChatManagerImpl.notifyException(this.callback, exception);
    }

    public final void onFailed(int code) {
        AVChatManagerImpl.notifyFailed(this.callback, code);
    }

    public final void onSuccess(Object obj) {
        if (this.flag) {
            AVChatManagerImpl.setVideoEnabled(this.manager, true);
        }
        AVChatManagerImpl.notifySuccess(this.callback, null);
    }
}
