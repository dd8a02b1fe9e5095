/*
 * Timer job that asks AVChatService to map every uid still in joinedUids for the current channel.
 * It re-posts itself every 1000 ms until joinedUids is empty.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.NIMClient;

final class AccountUidQueryTask implements Runnable {
    final AVChatManagerImpl manager;
    AccountUidQueryTask(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void run() {
        if (this.manager.joinedUids.size() != 0) {
            NIMClient.getService(AVChatService.class).queryUserAccountUidMapping(this.manager.chatInfo.getChannelName(), this.manager.joinedUids);
            this.manager.handler.postDelayed(this, 1000);
        }
    }
}
