/*
 * Calls the follow fragment's initData on every pull gesture, whichever refresh view fired it.
 */
package com.netease.snailread.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.view.RecyclerViewWrapper;

class FollowPagerPullToRefreshListener implements PullToRefreshBase.OnRefreshListener<RecyclerViewWrapper> {
    final FollowPagerFragment fragment;

    FollowPagerPullToRefreshListener(FollowPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        fragment.initData();
    }
}
