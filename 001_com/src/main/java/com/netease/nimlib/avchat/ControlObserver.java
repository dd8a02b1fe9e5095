/*
 * Handles control notifications for the current call. Every command is logged, but it acts only
 * when a chat exists and the event's chat id matches. BUSY is turned into a callee answer: the
 * call timeout is cancelled and each callee-ack observer gets a CALLEE_ACK_BUSY event. The session
 * then closes, and control observers are not told. For other commands, while the RTC engine
 * exists, a switch to audio turns video off and an agreed switch to video turns it on. The control
 * observers then get the event.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;

import java.util.ArrayList;
import java.util.List;

final class ControlObserver implements Observer {
    final AVChatManagerImpl manager;

    ControlObserver(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void onEvent(Object obj) {
        AVChatControlEvent event = (AVChatControlEvent) obj;
        LogUtil.info("AVChatManager", "received control notification " + event.getControlCommand().name());
        if (this.manager.chatInfo != null && this.manager.chatInfo.getChatId() == event.getChatId()) {
            if (event.getControlCommand() == AVChatControlCommand.BUSY) {
                this.manager.handler.removeCallbacks(this.manager.callTimeoutTask);
                // The loop runs over a copy, so an observer that adds or removes callee-ack
                // observers inside onEvent does not break the iteration.
                List<Observer> tempObservers = new ArrayList(this.manager.calleeAckObservers.size());
                tempObservers.addAll(this.manager.calleeAckObservers);
                for (Observer observer : tempObservers) {
                    // A new event and ChatData are built for each observer from chatInfo, which is
                    // read here before closeSession runs below.
                    observer.onEvent(new AVChatCalleeAckEvent(AVChatEventType.CALLEE_ACK_BUSY, new ChatData(this.manager.chatInfo.getChatId(), this.manager.chatInfo.getAccount(), this.manager.chatInfo.getChatType())));
                }
                this.manager.closeSession();
                LogUtil.info("AVChatManager", " callee busy");
                return;
            }
            if (this.manager.rtcEngine != null) {
                if (event.getControlCommand() == AVChatControlCommand.SWITCH_VIDEO_TO_AUDIO) {
                    AVChatManagerImpl.setVideoEnabled(this.manager, false);
                } else if (event.getControlCommand() == AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO_AGREE) {
                    AVChatManagerImpl.setVideoEnabled(this.manager, true);
                }
            }
            AVChatManagerImpl.notifyObservers(this.manager.controlObservers, event);
        }
    }
}
