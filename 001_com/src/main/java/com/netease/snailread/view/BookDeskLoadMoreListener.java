/*
 * Lets the adapter's load-more footer ask the owner for the next page; retry taps do nothing here.
 */
package com.netease.snailread.view;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class BookDeskLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final BookDeskDynamicView owner;

    BookDeskLoadMoreListener(BookDeskDynamicView view) {
        owner = view;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onLoadMore() {
        owner.loadNextPage();
    }
}
