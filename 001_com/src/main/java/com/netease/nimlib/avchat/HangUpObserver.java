/*
 * Handles the remote side's hang-up notification. It does nothing unless a current chat exists.
 * When the event's chat id differs it only logs an error. For the current chat it closes the
 * session first, then forwards the event to the app's hang-up observers.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;

final class HangUpObserver implements Observer {
    final AVChatManagerImpl manager;

    HangUpObserver(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void onEvent(Object obj) {
        AVChatCommonEvent event = (AVChatCommonEvent) obj;
        if (this.manager.ensureChatExists(null, "current chat info is null when received a hang up notify")) {
            if (this.manager.chatInfo.getChatId() != event.getChatId()) {
                LogUtil.error("AVChatManager", "notify hangup wrong chat id");
                return;
            }
            this.manager.closeSession();
            AVChatManagerImpl.notifyObservers(this.manager.hangUpObservers, event);
            LogUtil.info("AVChatManager", "received hang up notification");
        }
    }
}
