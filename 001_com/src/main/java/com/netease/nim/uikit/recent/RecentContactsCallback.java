package com.netease.nim.uikit.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近联系人列表的回调：加载完成、未读数变化、点击一项。
 */
public interface RecentContactsCallback {
    void onRecentContactsLoaded();

    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);
}
