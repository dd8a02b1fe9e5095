/*
 * Turns the reply to an outgoing call request into a live call session on AVChatManagerImpl. Every
 * outcome first cancels the manager's call timeout, and errors then go straight to the caller's
 * callback. On success the returned ChatData is stamped with the requested type and account, and
 * the session starts. A fresh call timeout is then armed, and the callee-ack, hang-up, control and
 * online-status observers are subscribed. Keep-calling starts, and finally the caller gets the
 * ChatData.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

final class CallRequestCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    final String account;

    final AVChatType chatType;

    final AVChatCallback callback;

    CallRequestCallback(AVChatManagerImpl manager, AVChatType avChatType, String account, AVChatCallback callback) {
        this.manager = manager;
        this.chatType = avChatType;
        this.account = account;
        this.callback = callback;
    }



    public final void onException(Throwable exception) {
        AVChatManagerImpl.cancelCallTimeout(this.manager);
        AVChatManagerImpl.notifyException(this.callback, exception);
    }

    public final void onFailed(int code) {
        AVChatManagerImpl.cancelCallTimeout(this.manager);
        AVChatManagerImpl.notifyFailed(this.callback, code);
        LogUtil.info("AVChatManager", "call failed " + code);
    }

    public final void onSuccess(Object obj) {
        ChatData chatData = (ChatData) obj;
        AVChatManagerImpl.cancelCallTimeout(this.manager);
        // Type and account come from the request arguments rather than from the reply, and are set
        // before startSession receives the data.
        chatData.setChatType(this.chatType);
        chatData.setAccount(this.account);
        this.manager.startSession(chatData);
        // The timeout is cancelled and armed again after startSession, so the outgoing-call timer
        // counts from the moment the session exists.
        AVChatManagerImpl.startCallTimeout(this.manager);
        NIMClient.getService(AVChatObserver.class).observeCalleeAckNotification(this.manager.calleeAckObserver, true);
        NIMClient.getService(AVChatObserver.class).observeHangUpNotification(this.manager.hangUpObserver, true);
        NIMClient.getService(AVChatObserver.class).observeControlNotification(this.manager.controlObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(this.manager.onlineStatusObserver, true);
        AVChatManagerImpl.startKeepCalling(this.manager);
        AVChatManagerImpl.notifySuccess(this.callback, chatData);
        LogUtil.info("AVChatManager", "call success");
    }
}
