/*
 * Handles the callee's answer to an outgoing call. An answer for a different chat id is ignored.
 * For a matching answer it unsubscribes itself and cancels the call timeout. On agree it creates
 * the RTC engine, records in the event whether that worked, and closes the session if it did not.
 * Any other answer closes the session. In every matching case the app's callee-ack observers then
 * get the event.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;

final class CalleeAckObserver implements Observer {
    final AVChatManagerImpl manager;

    CalleeAckObserver(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void onEvent(Object obj) {
        AVChatCalleeAckEvent event = (AVChatCalleeAckEvent) obj;
        if (this.manager.chatInfo.getChatId() == event.getChatId()) {
            NIMClient.getService(AVChatObserver.class).observeCalleeAckNotification(this.manager.calleeAckObserver, false);
            this.manager.handler.removeCallbacks(this.manager.callTimeoutTask);
            boolean isAgree = event.getEvent() == AVChatEventType.CALLEE_ACK_AGREE;
            if (isAgree) {
                event.setDeviceIsReady(this.manager.createRtcEngine());
                LogUtil.info("AVChatManager", "startEngine " + event.isDeviceReady() + ", closeSession...");
                if (!event.isDeviceReady()) {
                    this.manager.closeSession();
                    LogUtil.info("AVChatManager", "device not ready");
                }
            } else {
                this.manager.closeSession();
                LogUtil.info("AVChatManager", "callee not agree");
            }
            AVChatManagerImpl.notifyObservers(this.manager.calleeAckObservers, event);
            LogUtil.info("AVChatManager", "received callee ack " + (isAgree ? "agree" : "reject"));
        }
    }
}
