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
        if (activity.highlightIndex != -1 || activity.replyIndex != -1) {
            return;
        }
        if (activity.bookInfo != null && !TextUtils.isEmpty(activity.bookInfo.getNextUrl())) {
            activity.commentListView.startLoadingMore();
            activity.replyIndex = DataRepository.getInstance()
                    .requestCommentsByUrl(activity.bookInfo.getNextUrl());
        }
    }
}
