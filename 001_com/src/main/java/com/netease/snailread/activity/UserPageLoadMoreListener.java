package com.netease.snailread.activity;

import com.netease.snailread.view.RefreshLoadMoreListView;

/** Asks for the next page of the user's recommendations; loadBooks does nothing at the end. */
class UserPageLoadMoreListener implements RefreshLoadMoreListView.RefreshListener {
    final UserMainPageActivity activity;

    UserPageLoadMoreListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.nextPageRequestId == -1) {
            activity.loadBooks();
        }
    }
}
