/*
 * Connects pull-to-refresh to the reading-trend fragment: pulling down calls refresh.
 */
package com.netease.snailread.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.view.RecyclerViewWrapper;

class ReadTrendRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerViewWrapper> {

    final ReadTrendFragment fragment;

    ReadTrendRefreshListener(ReadTrendFragment f) {
        fragment = f;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        fragment.refresh();
    }

    /**
     * Pull-up is ignored; nothing is loaded here.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {

    }
}
