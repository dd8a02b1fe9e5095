/*
 * Starts loading the next comment page only when neither a list request nor a load-more request is
 * pending, with -1 meaning none, and only when the first page has a next URL.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.RefreshLoadMoreListView;

class BookCommentLoadMoreListener implements RefreshLoadMoreListView.RefreshListener {
    final BookCommentListActivity activity;

    BookCommentLoadMoreListener(BookCommentListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.listRequestId != -1 || activity.moreRequestId != -1) {
            return;
        }
        if (activity.commentPage != null && !TextUtils.isEmpty(activity.commentPage.getNextUrl())) {
            activity.commentListView.startLoadingMore();
            // The id is stored so further scrolls are refused until it is reset to -1.
            activity.moreRequestId = DataRepository.getInstance()
                    .requestCommentsByUrl(activity.commentPage.getNextUrl());
        }
    }
}
