/*
 * Timer job for an unanswered outgoing call. It hangs up the current call with no callback, then
 * tells the timeout observers OUTGOING_TIMEOUT.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;

final class CallTimeoutTask implements Runnable {
    final AVChatManagerImpl manager;

    CallTimeoutTask(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void run() {
        this.manager.hangUp(null);
        AVChatManagerImpl.notifyObservers(this.manager.timeoutObservers, AVChatTimeOutEvent.OUTGOING_TIMEOUT);
        LogUtil.info("AVChatManager", "outgoing timeout");
    }
}
