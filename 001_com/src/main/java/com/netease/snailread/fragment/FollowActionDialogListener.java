/*
 * Handles a choice in the three-item popup for one user. Index 1 sends an unfollow request for
 * that user and maps the returned request id to the user id in resolvedNames, which
 * FollowPagerCallback checks and clears when the reply arrives. Any other index only logs an
 * event.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.ThreeItemPopup;

import java.util.ArrayList;
import java.util.List;

class FollowActionDialogListener implements ThreeItemPopup.OnItemClickListener {
    final FollowPagerFragment fragment;
    final String userId;

    FollowActionDialogListener(FollowPagerFragment fragment, String userId) {
        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            case 1:
                List<String> uuids = new ArrayList<>();
                uuids.add(userId);
                int requestId = DataRepository.getInstance().cancelFollow(uuids);
                fragment.resolvedNames.put(requestId, userId);
                EventTracker.logEvent("", new String[0]);
                break;

            default:
                EventTracker.logEvent("", new String[0]);
                break;
        }
    }
}
