package com.netease.snailread.view.book;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The refresh view has been laid out: from now on a load-more request can start the refresh at
 * once, and one asked for before this starts now.
 */
class ViewLoadedHandler implements PullToRefreshBase.OnViewLoadedListener {
    final NoteGridLayout layout;

    ViewLoadedHandler(NoteGridLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onViewLoaded() {
        layout.loaded = true;
        if (layout.pendingLoadMore) {
            layout.pendingLoadMore = false;
            layout.refreshLayout.setRefreshing();
        }
    }
}
