/*
 * Turns the reply to a join-room request into an active room session on AVChatManagerImpl. Every
 * outcome first cancels the manager's call timeout, and failures and exceptions then go straight
 * to the caller's callback. On success the session starts, and the account-uid mapping and
 * online-status observers are subscribed. The caller gets the ChatData only if createRtcEngine
 * returns true, and failure code -1 otherwise.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/**
 * Like the one-to-one call handler, but the room name is stored as the channel name. The RTC engine
 * starts at once, with no callee ack and no new call timeout.
 */
final class JoinRoomCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    final String roomName;

    final AVChatType chatType;

    final AVChatCallback callback;

    JoinRoomCallback(AVChatManagerImpl manager, AVChatType avChatType, String roomName, AVChatCallback callback) {
        this.manager = manager;
        this.chatType = avChatType;
        this.roomName = roomName;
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
        // The requested type and room name overwrite what the reply carried, before startSession
        // receives the data.
        chatData.setChatType(this.chatType);
        chatData.setChannelName(this.roomName);
        this.manager.startSession(chatData);
        // The mapping subscription feeds the account table that RtcEventHandler uses to turn
        // engine uids into accounts; the one-to-one call path does not subscribe it.
        NIMClient.getService(AVChatObserver.class).observeUserAccountUidMappingNotification(this.manager.accountUidObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(this.manager.onlineStatusObserver, true);
        boolean startSessionOk = this.manager.createRtcEngine();
        if (startSessionOk) {
            AVChatManagerImpl.notifySuccess(this.callback, chatData);
            LogUtil.info("AVChatManager", "call success");
            return;
        }
        AVChatManagerImpl.notifyFailed(this.callback, -1);
        LogUtil.info("AVChatManager", "call failed");
    }
}
