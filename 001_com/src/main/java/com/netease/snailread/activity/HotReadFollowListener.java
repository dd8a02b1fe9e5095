/*
 * Keeps HotReadLeaderGuideActivity's selectedCount in step with follow and unfollow results and
 * calls updateNextStep after each change.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.ResponseCallback;

import java.util.List;

class HotReadFollowListener extends ResponseCallback {

    final HotReadLeaderGuideActivity activity;

    HotReadFollowListener(HotReadLeaderGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDoFollowUserSuccess(int requestId, String uuid, List<String> needMove) {
        activity.selectedCount++;
        activity.updateNextStep();
    }


    @Override
    public void onCancelFollowSuccess(int requestId, List<String> UUIDList) {
        // Decrements but never below 0: a count of 1 or less becomes 0, while 3 becomes 2.
        activity.selectedCount = activity.selectedCount <= 1 ? 0 : --activity.selectedCount;
        activity.updateNextStep();
    }
}
