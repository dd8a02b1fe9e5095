package com.netease.snailread.view.book;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull on the notes grid asks the grid's pull-to-refresh listener for more notes. */
class RefreshHandler implements PullToRefreshBase.OnRefreshListener<View> {
    final NoteGridLayout layout;

    RefreshHandler(NoteGridLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onRefresh(PullToRefreshBase<View> refreshView) {
        if (layout.pullToRefreshListener != null) {
            layout.pullToRefreshListener.onRefresh();
        } else {
            layout.completeRefresh();
        }
    }
}
