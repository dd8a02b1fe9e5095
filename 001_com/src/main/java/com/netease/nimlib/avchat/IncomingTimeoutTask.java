/*
 * Timer job for the incoming-call timeout. It closes the session directly, where the outgoing
 * timeout calls hangUp instead, then tells the timeout observers INCOMING_TIMEOUT.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;

final class IncomingTimeoutTask implements Runnable {
    final AVChatManagerImpl manager;

    IncomingTimeoutTask(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void run() {
        this.manager.closeSession();
        AVChatManagerImpl.notifyObservers(this.manager.timeoutObservers, AVChatTimeOutEvent.INCOMING_TIMEOUT);
        LogUtil.info("AVChatManager", "incoming timeout");
    }
}
