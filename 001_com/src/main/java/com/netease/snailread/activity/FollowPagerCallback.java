/*
 * Writes follow-related counts back into FollowPagerActivity. The follower-count reply is kept
 * only when the current user session matches activity.followerUuid, and it re-runs onPageSelected
 * for the visible page. The followed-list and follower-list replies store totalCount in
 * tabCounts[0] and tabCounts[1] after checking the reply id against that tab's fragment.
 */
package com.netease.snailread.activity;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.fragment.FollowPagerFragment;

import java.util.List;

class FollowPagerCallback extends ResponseCallback {

    final FollowPagerActivity activity;

    FollowPagerCallback(FollowPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetFollowerCountSuccess(int mReqId, int count) {
        if (UserSession.getInstance().matchesToken(activity.followerUuid)) {
            activity.newFollowerCount = count;
            if (activity.viewPager != null) {
                activity.onPageSelected(activity.viewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onGetFollowedUserSuccess(int mReqId, String token, List<UserWrapper> data, int totalCount) {
        // The tab 0 fragment is cast to FollowPagerFragment, and the value returned by
        // showContentView is compared with the reply id; a mismatch drops the count.
        FollowPagerFragment fragment = (FollowPagerFragment) activity.pagerAdapter.getFragment(0);
        if (fragment.showContentView() == mReqId) {
            activity.tabCounts[0] = totalCount;
            // Tab titles are refreshed only once both counts are above -1. For example, tabCounts
            // {12, -1} updates nothing until the follower count arrives.
            if (activity.tabCounts[0] > -1 && activity.tabCounts[1] > -1) {
                activity.updateTabTitles();
            }
        }
    }

    @Override
    public void onGetFollowerSuccess(int mReqId, String token, List<UserWrapper> data, int totalCount) {
        FollowPagerFragment fragment = (FollowPagerFragment) activity.pagerAdapter.getFragment(1);
        if (fragment.showContentView() == mReqId) {
            activity.tabCounts[1] = totalCount;
            if (activity.tabCounts[0] > -1 && activity.tabCounts[1] > -1) {
                activity.updateTabTitles();
            }
        }
    }
}
