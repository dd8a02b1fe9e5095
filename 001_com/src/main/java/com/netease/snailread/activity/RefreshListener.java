package com.netease.snailread.activity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the follow page down loads its list from the first page.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<View> {
    final FollowPageActivity activity;

    RefreshListener(FollowPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<View> refreshView) {
        activity.requestData();
    }
}
