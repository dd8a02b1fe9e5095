/*
 * Puts the follow list's pull-refresh view into its refreshing state without scrolling, and does
 * nothing if that view has not been created.
 */
package com.netease.snailread.fragment;

import android.view.View;

class FollowPagerRefreshClickListener implements View.OnClickListener {
    final FollowPagerFragment fragment;

    FollowPagerRefreshClickListener(FollowPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.pullRefreshView != null) {
            fragment.pullRefreshView.setRefreshing(false);
        }
    }
}
