/*
 * Handles the reply to a keep-calling notice, and ignores errors. On success, while a chat exists,
 * a non-empty member list replaces the chat's ids and schedules the next KeepCallingTask in 5000
 * ms. An empty list removes any pending task, which ends the cycle.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.RequestCallback;

final class KeepCallingCallback implements RequestCallback {
    final AVChatManagerImpl manager;

    KeepCallingCallback(AVChatManagerImpl manager) {
        this.manager = manager;
    }



    public final void onException(Throwable exception) {
    }

    public final void onFailed(int code) {
    }

    public final void onSuccess(Object obj) {
        MemberList memberList = (MemberList) obj;
        if (this.manager.ensureChatExists(null, "current chat info is null when send keep calling notify has response")) {
            if (memberList.hasMembers()) {
                this.manager.chatInfo.setIds(memberList.getMembers());
                this.manager.handler.postDelayed(this.manager.keepCallingTask, 5000);
                return;
            }
            this.manager.handler.removeCallbacks(this.manager.keepCallingTask);
        }
    }
}
