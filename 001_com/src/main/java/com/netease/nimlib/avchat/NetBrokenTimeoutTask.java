/*
 * Timer job for a broken network. If the manager is still not readyToCall when it runs, the
 * session closes and timeout observers get NET_BROKEN_TIMEOUT; otherwise it does nothing.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;

final class NetBrokenTimeoutTask implements Runnable {
    final AVChatManagerImpl manager;

    NetBrokenTimeoutTask(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void run() {
        if (!this.manager.readyToCall) {
            this.manager.closeSession();
            AVChatManagerImpl.notifyObservers(this.manager.timeoutObservers, AVChatTimeOutEvent.NET_BROKEN_TIMEOUT);
            LogUtil.info("AVChatManager", "net broken timeout");
        }
    }
}
