/*
 * Handles an acknowledgement from another of the callee's online clients for the current chat. Any
 * matching ack, agree or reject, closes the session before the app's online-ack observers get the
 * event. The agree test only chooses the log text.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

final class OnlineAckObserver implements Observer {
    final AVChatManagerImpl manager;

    OnlineAckObserver(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void onEvent(Object obj) {
        AVChatOnlineAckEvent event = (AVChatOnlineAckEvent) obj;
        if (this.manager.chatInfo.getChatId() == event.getChatId()) {
            this.manager.closeSession();
            AVChatManagerImpl.notifyObservers(this.manager.onlineAckObservers, event);
            LogUtil.info("AVChatManager", "received online client " + event.getClientType() + " ack " + (event.getEvent() == AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE ? "agree" : "reject"));
        }
    }
}
