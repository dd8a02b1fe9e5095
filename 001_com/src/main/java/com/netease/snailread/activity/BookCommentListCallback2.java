package com.netease.snailread.activity;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.result.ConsumeReadTimesResult;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.CommentErrorHandler;

import java.util.List;

class BookCommentListCallback2 extends ResponseCallback {
    final BookCommentListActivity activity;

    BookCommentListCallback2(BookCommentListActivity bookcommentlistactivity) {
        super();
        activity = bookcommentlistactivity;
    }

    @Override
    public void onGetCommentListSuccess(int i, CommentPage commentpage, boolean flag) {
        if (i != activity.highlightIndex && i != activity.replyIndex) {
            return;
        }
        activity.commentListView.stopLoading();
        activity.bookInfo = commentpage;
        if (!flag) {
            activity.highlightIndex = -1;
            activity.comments.clear();
            if (activity.bookInfo != null && activity.bookInfo.getShowCount() > 0) {
                activity.onIndexChanged(0);
                activity.showEmptyView(false);
            } else {
                activity.onIndexChanged(0);
                activity.showEmptyView(true);
            }
        } else {
            activity.replyIndex = -1;
        }
        if (commentpage != null) {
            List<CommentWrapper> list = commentpage.getCommentWrappers();
            if (list != null && list.size() > 0) {
                activity.comments.addAll(list);
                activity.commentAdapter.notifyDataSetChanged();
            }
        }
        activity.retryView.setVisibility(8);
        activity.showLoading(false);
    }

    @Override
    public void onGetBookCommentReply(int i, CommentList commentlist, boolean flag) {
        activity.commentAdapter.onMoreRepliesLoaded(i, commentlist);
    }

    @Override
    public void onGetBookCommentReplyError(int i, int j, String s) {
        activity.commentAdapter.onMoreRepliesFailed(i, j, s);
    }

    @Override
    public void onDelBookComment(int i) {
        ToastUtils.show(activity.getBaseContext(), R.string.comment_delete_success);
    }

    @Override
    public void onGetCommentListError(int i, int j, String s) {
        activity.commentListView.stopLoading();
        if (i == activity.highlightIndex) {
            activity.highlightIndex = -1;
            activity.retryView.setVisibility(0);
            activity.showLoading(false);
        } else
        if (i == activity.replyIndex) {
            activity.replyIndex = -1;
            activity.showLoading(false);
            return;
        }
    }

    @Override
    public void onPraiseCommentSuccess(int i, long l) {
        if (activity.requestIds.contains(Integer.valueOf(i)))
            activity.requestIds.remove(Integer.valueOf(i));
        activity.removeCommentById(l);
    }

    @Override
    public void onPraiseCommentError(int i, int j, String s) {
        if (activity.requestIds.contains(Integer.valueOf(i))) {
            activity.requestIds.remove(Integer.valueOf(i));
            if (j == -402)
                Logger.log("BookCommentList", "");
        }
    }

    @Override
    public void onAddCommentSuccess(int i, CommentWrapper commentwrapper) {
        if (activity.deleteIndex != i)
            return;
        activity.deleteIndex = -1;
        if (commentwrapper != null) {
            int position = activity.commentAdapter.getWonderfulCount();
            activity.comments.add(position, commentwrapper);
            activity.onIndexChanged(1);
            activity.commentAdapter.setCounts(activity.commentAdapter.getWonderfulCount(), activity.commentAdapter.getTotalCount() + 1);
            activity.commentAdapter.notifyDataSetChanged();
            ToastUtils.show(activity, R.string.book_detail_comment_commit_succeed);
            activity.showEmptyView(false);
            return;
        }
    }

    @Override
    public void onAddCommentError(int i, int j, String s) {
        if (activity.deleteIndex == i) {
            activity.deleteIndex = -1;
            CommentErrorHandler.showCommentError(activity, j, s, "BookCommentList");
            activity.restoreDraft();
        }
    }

    @Override
    public void onReplyCommentSuccess(int i, CommentWrapper commentwrapper) {
        if (activity.parentIndex == i) {
            activity.parentIndex = -1;
            if (activity.bookInfo != null)
                activity.onIndexChanged(1);
            if (commentwrapper != null)
                activity.commentAdapter.addReply(-1L, activity.commentCount, commentwrapper);
            return;
        }
    }

    @Override
    public void onReplyCommentError(int i, int j, String s) {
        if (activity.parentIndex == i) {
            activity.parentIndex = -1;
            CommentErrorHandler.showReplyError(activity, j, s, "BookCommentList");
            activity.restoreDraft();
        }
    }

    @Override
    public void onGetCommentRootDetailSuccess(int i, CommentWrapper commentwrapper, boolean flag) {
        if (activity.targetIndex == i) {
            activity.targetIndex = -1;
            if (commentwrapper != null)
                activity.commentAdapter.setHeaderComment(commentwrapper);
            if (!flag)
                ToastUtils.show(R.string.book_detail_comment_deleted);
            activity.retryView.setVisibility(8);
            activity.showLoading(false);
            return;
        }
    }

    @Override
    public void onGetCommentRootDetailError(int i, int j, String s) {
        if (activity.targetIndex == i) {
            activity.targetIndex = -1;
            if (j == -404)
                ToastUtils.show(R.string.book_detail_comment_deleted);
            return;
        }
    }

    @Override
    public void onAddLikeSuccess(int i, ConsumeReadTimesResult consumereadtimesresult) {
        if (activity.requestIds.contains(Integer.valueOf(i))) {
            ToastUtils.show(consumereadtimesresult.getConsumeTip());
            activity.requestIds.remove(Integer.valueOf(i));
        }
    }

    @Override
    public void onAddLikeError(int i, int j, String s) {
        if (activity.requestIds.contains(Integer.valueOf(i)))
            activity.requestIds.remove(Integer.valueOf(i));
    }
}
