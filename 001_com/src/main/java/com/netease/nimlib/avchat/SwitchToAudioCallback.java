/*
 * Handles the reply to a request to switch the call from video to audio. Local video is turned off
 * only on success, before the caller's callback hears of it. Failures and exceptions leave video
 * as it was, are passed to the callback, and are logged.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

final class SwitchToAudioCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    final AVChatCallback callback;

    SwitchToAudioCallback(AVChatManagerImpl manager, AVChatCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public final void onException(Throwable exception) {
        AVChatManagerImpl.notifyException(this.callback, exception);
        LogUtil.info("AVChatManager", "send switch to audio request throws exception, e=" + exception.getMessage());
    }

    public final void onFailed(int code) {
        AVChatManagerImpl.notifyFailed(this.callback, code);
        LogUtil.info("AVChatManager", "send switch to audio request failed, code=" + code);
    }

    public final void onSuccess(Object obj) {
        // Video is disabled before success is reported, so the caller's handler already sees the
        // manager in audio mode.
        AVChatManagerImpl.setVideoEnabled(this.manager, false);
        AVChatManagerImpl.notifySuccess(this.callback, null);
        LogUtil.info("AVChatManager", "send switch to audio request success");
    }
}
