/*
 * Pull-to-refresh listener for the dynamics list. Pulling down reloads everything through
 * reloadAll. Pulling up does nothing, and paging is handled by MyDynamicsLoadMoreListener.
 */
package com.netease.snailread.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.view.RecyclerViewWrapper;

class MyDynamicsPullToRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerViewWrapper> {
    final MyDynamicsFragment fragment;

    MyDynamicsPullToRefreshListener(MyDynamicsFragment f) {
        fragment = f;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        fragment.reloadAll();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
    }
}
