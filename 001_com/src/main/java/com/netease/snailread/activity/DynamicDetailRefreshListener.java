/*
 * Requests the next comment page when the list reaches its end, but only if the last page carried
 * a next URL.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.RefreshLoadMoreListView;

class DynamicDetailRefreshListener implements RefreshLoadMoreListView.RefreshListener {
    final DynamicDetailActivity activity;

    DynamicDetailRefreshListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.pageInfo != null && activity.pageInfo.getNextUrl() != null) {
            activity.commentListView.startLoading();
            // Storing the id lets onGetCommentListSuccess, or its error handler, stop the loading
            // footer.
            activity.commentsRequestId = DataRepository.getInstance().requestCommentsByUrl(activity.pageInfo.getNextUrl());
        }
    }
}
