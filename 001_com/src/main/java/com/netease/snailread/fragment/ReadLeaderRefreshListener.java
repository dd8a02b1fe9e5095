/*
 * Connects pull-to-refresh to the read-leader fragment: pulling down calls refreshData(true).
 */
package com.netease.snailread.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.view.RecyclerViewWrapper;

class ReadLeaderRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerViewWrapper> {

    final ReadLeaderFragment fragment;

    ReadLeaderRefreshListener(ReadLeaderFragment f) {
        fragment = f;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        fragment.refreshData(true);
    }

    /**
     * Pull-up is left empty; more rows come only through the adapter's load-more callback.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {

    }
}
