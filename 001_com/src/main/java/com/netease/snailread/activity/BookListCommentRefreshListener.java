/*
 * Loads the next page of book-list comments when the list asks for more. It starts only when the
 * current page has a next URL, and stores the request id in moreRequestId.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.RefreshLoadMoreListView;

class BookListCommentRefreshListener implements RefreshLoadMoreListView.RefreshListener {
    final BookListCommentActivity activity;

    BookListCommentRefreshListener(BookListCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // With no page or no next URL, nothing happens and the load-more footer is never started.
        if (activity.commentPage != null && activity.commentPage.getNextUrl() != null) {
            activity.isLoading = false;
            activity.commentListView.startLoadMore();
            activity.moreRequestId = DataRepository.getInstance().requestListCommentsByUrl(activity.commentPage.getNextUrl());
        }
    }
}
