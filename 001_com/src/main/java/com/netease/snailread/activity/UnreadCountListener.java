/*
 * Shows an unread count at tab index 2 of MessageManagerActivity's indicator; a count of 0 leaves
 * the previous badge unchanged.
 */
package com.netease.snailread.activity;

import com.netease.snailread.listener.IntListener;

class UnreadCountListener implements IntListener {

    final MessageManagerActivity activity;

    UnreadCountListener(MessageManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(int count) {
        if (count != 0) {
            activity.tabIndicator.setBadgeCount(2, count);
        }
    }
}
