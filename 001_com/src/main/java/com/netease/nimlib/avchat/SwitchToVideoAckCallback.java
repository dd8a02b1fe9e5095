/*
 * Handles the reply after an answer to an audio-to-video switch request is sent. When agree is
 * set, setVideoEnabled runs before notifySuccess, so the caller's success handler already sees
 * video switched on. Success always passes a null result. Errors go straight to the callback.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

/**
 * agree decides whether success also enables video. With false, success only notifies the callback.
 * Failures never change video state.
 */
final class SwitchToVideoAckCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    final boolean agree;

    final AVChatCallback callback;

    SwitchToVideoAckCallback(AVChatManagerImpl manager, boolean agree, AVChatCallback callback) {
        this.manager = manager;
        this.agree = agree;
        this.callback = callback;
    }



    public final void onException(Throwable exception) {
        AVChatManagerImpl.notifyException(this.callback, exception);
    }

    public final void onFailed(int code) {
        AVChatManagerImpl.notifyFailed(this.callback, code);
    }

    public final void onSuccess(Object obj) {
        if (this.agree) {
            AVChatManagerImpl.setVideoEnabled(this.manager, true);
        }
        AVChatManagerImpl.notifySuccess(this.callback, null);
    }
}
