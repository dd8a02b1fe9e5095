package com.netease.snailread.activity;

import com.netease.snailread.adapter.FollowPageAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;

/**
 * A row of the follow page opens that user's main page; its follow button follows or unfollows.
 */
class FollowActionListener implements FollowPageAdapter.OnActionListener {
    final FollowPageActivity activity;

    FollowActionListener(FollowPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFollowClick(UserWrapper entry) {
        activity.onUserAction(entry);
    }

    @Override
    public void onItemClick(UserWrapper entry) {
        UserInfo self = UserSession.getInstance().getUserInfo();
        boolean isMine = self != null && self.getUuid().equals(entry.getUser().getUuid());
        UserMainPageActivity.start(activity, entry.getUser(), isMine);
    }
}
