/*
 * Handles the server's reply to accepting an incoming call, for an AVChatManagerImpl and the
 * caller's AVChatCallback. On an exception or a failure code it closes the manager's session, then
 * passes the error to the callback. On success it checks that a current chat still exists. It then
 * subscribes the manager's control and online-status observers and creates the RTC engine. The
 * callback hears success, with a null result, only when engine creation returns true; otherwise it
 * hears failure code -1.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

final class AcceptCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    final AVChatCallback callback;

    AcceptCallback(AVChatManagerImpl manager, AVChatCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public final void onException(Throwable exception) {
        this.manager.closeSession();
        AVChatManagerImpl.notifyException(this.callback, exception);
        LogUtil.info("AVChatManager", "accept exception " + exception.getMessage());
    }

    public final void onFailed(int code) {
        this.manager.closeSession();
        AVChatManagerImpl.notifyFailed(this.callback, code);
        LogUtil.info("AVChatManager", "accept failed " + code);
    }

    public final void onSuccess(Object obj) {
        // When ensureChatExists returns false, nothing below runs: no observers are registered, no
        // engine is created and this method sends no further result.
        if (this.manager.ensureChatExists(this.callback, "current chat info is null when accept request has response")) {
            NIMClient.getService(AVChatObserver.class).observeControlNotification(this.manager.controlObserver, true);
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(this.manager.onlineStatusObserver, true);
            boolean createRtcEngineEnabled = this.manager.createRtcEngine();
            LogUtil.info("AVChatManager", "startEngine " + createRtcEngineEnabled);
            if (createRtcEngineEnabled) {
                AVChatManagerImpl.notifySuccess(this.callback, null);
                LogUtil.info("AVChatManager", "accept success");
                return;
            }
            AVChatManagerImpl.notifyFailed(this.callback, -1);
            LogUtil.info("AVChatManager", "accept failed");
        }
    }
}
