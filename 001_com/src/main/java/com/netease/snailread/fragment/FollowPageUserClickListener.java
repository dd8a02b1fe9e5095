/*
 * Handles follow list row actions. Tapping a user opens that user's main page, and the follow
 * button passes the row to the fragment's onFollowed.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.adapter.FollowPageAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;

class FollowPageUserClickListener implements FollowPageAdapter.OnActionListener {
    final FollowPagerFragment fragment;

    FollowPageUserClickListener(FollowPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(UserWrapper entity) {
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        // The page opens as the viewer's own only when the logged-in uuid equals the row user's
        // uuid. With no user info, it opens as someone else's.
        boolean isMine = userInfo != null && userInfo.getUuid().equals(entity.getUser().getUuid());
        UserMainPageActivity.start(fragment.getActivity(), entity.getUser(), isMine);
        EventTracker.logEvent("", new String[]{});
    }

    @Override
    public void onFollowClick(UserWrapper entity) {
        fragment.onFollowed(entity);
    }
}
