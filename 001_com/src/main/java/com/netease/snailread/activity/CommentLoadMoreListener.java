package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.RefreshLoadMoreListView;

/**
 * Pulling past the last reply asks for the replies again (the reply list comes as one page).
 */
class CommentLoadMoreListener implements RefreshLoadMoreListView.RefreshListener {
    final BookCommentDetailActivity activity;

    CommentLoadMoreListener(BookCommentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        DataRepository.getInstance().requestListReplies(activity.comment.getId(), 0);
    }
}
