/*
 * Passes the result of a create-room request straight to the caller's AVChatCallback: the
 * ChannelInfo on success, or the code or exception otherwise. It changes no session, timer or
 * observer of the manager.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

final class CreateRoomCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    final AVChatCallback callback;

    CreateRoomCallback(AVChatManagerImpl manager, AVChatCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }



    public final void onException(Throwable exception) {
        AVChatManagerImpl.notifyException(this.callback, exception);
    }

    public final void onFailed(int code) {
        AVChatManagerImpl.notifyFailed(this.callback, code);
    }

    public final void onSuccess(Object obj) {
        ChannelInfo channelInfo = (ChannelInfo) obj;
        AVChatManagerImpl.notifySuccess(this.callback, channelInfo);
    }
}
