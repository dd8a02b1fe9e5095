/*
 * Recomputes the unread total and shows it on the menu's message label, or hides the label when
 * the total is zero. It always passes the total to updateHomeBadge.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.im.ImManager;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.util.JsonUtils;

class UserLeftMenuBadgeRunnable implements Runnable {
    final UserLeftMenuBadgeListener listener;
    UserLeftMenuBadgeRunnable(UserLeftMenuBadgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The total is the sum of both sources: 3 push plus 4 IM unread gives 7, which
        // JsonUtils.formatCount then formats for display.
        int count = PushConfig.getInstance().getTotalCount() + ImManager.getUnreadCount();
        if (count > 0) {
            if (listener.userLeftMenuFragment.messageCountText != null) {
                listener.userLeftMenuFragment.messageCountText.setText(JsonUtils.formatCount(count));
                listener.userLeftMenuFragment.messageCountText.setVisibility(View.VISIBLE);
            }
        } else {
            if (listener.userLeftMenuFragment.messageCountText != null) {
                listener.userLeftMenuFragment.messageCountText.setVisibility(View.GONE);
            }
        }

        // This runs even when the label is null, so the home badge is updated before the menu view
        // exists.
        listener.userLeftMenuFragment.updateHomeBadge(count);
    }
}
