package com.netease.snailread.activity;

import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.server.BookEventListener;

/**
 * Hears the comment detail's replies, sent replies and praise for both book comments and
 * book-list comments.
 */
class DetailEventListener extends BookEventListener {
    final BookCommentDetailActivity activity;

    DetailEventListener(BookCommentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookCommentReply(int tag, CommentList page, boolean more) {
        activity.onCommentsLoaded(more, page);
    }

    @Override
    public void onGetBookCommentReplyError(int tag, int statusCode, String msg) {
        activity.onLoadFailed();
    }

    @Override
    public void onReplyBookComment(int tag, CommentWrapper commentWrapper) {
        BookCommentDetailActivity.onReplySent(activity, commentWrapper);
    }

    @Override
    public void onReplyBookCommentError(int tag, int statusCode, String msg) {
        activity.onReplyFailed();
    }

    @Override
    public void onReplyBooklistComment(int tag, CommentWrapper commentWrapper) {
        BookCommentDetailActivity.onReplySent(activity, commentWrapper);
    }

    @Override
    public void onReplyBooklistCommentError(int tag, int statusCode, String msg) {
        activity.onReplyFailed();
    }

    @Override
    public void onPraiseCommentSuccess(int tag, long ctr) {
        activity.onPraiseSucceeded();
    }

    @Override
    public void onPraiseBooklistComment(int tag, long ctr) {
        activity.onPraiseSucceeded();
    }
}
