package com.netease.snailread.activity;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.snailread.im.ImManager;

/** The private message tab of the message manager: its unread count goes to the tab badge, a tap opens the chat. */
class RecentContactsCallback implements com.netease.nim.uikit.recent.RecentContactsCallback {
    final MessageManagerActivity activity;

    RecentContactsCallback(MessageManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecentContactsLoaded() {
    }

    @Override
    public void onUnreadCountChange(int unreadCount) {
        activity.updateUnreadCount(unreadCount);
    }

    @Override
    public void onItemClick(RecentContact recent) {
        ImManager.startSession(activity, recent.getContactId());
    }
}
