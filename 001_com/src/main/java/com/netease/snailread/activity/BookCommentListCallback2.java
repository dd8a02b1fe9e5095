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
        if (i != activity.refreshRequestId && i != activity.loadMoreRequestId) {
            return;
        }
        activity.refreshView.finishRefresh();
        activity.bookInfo = commentpage;
        if (!flag) {
            activity.refreshRequestId = -1;
            activity.comments.clear();
            if (activity.bookInfo != null && activity.bookInfo.getShowCount() > 0) {
                BookCommentListActivity.access$4500(activity, 0);
                activity.showEmptyView(false);
            } else {
                BookCommentListActivity.access$4500(activity, 0);
                activity.showEmptyView(true);
            }
        } else {
            activity.loadMoreRequestId = -1;
        }
        if (commentpage != null) {
            List<CommentWrapper> list = commentpage.getCommentWrappers();
            if (list != null && list.size() > 0) {
                activity.comments.addAll(list);
                activity.commentAdapter.notifyDataSetChanged();
            }
        }
        activity.retryView.setVisibility(8);
        BookCommentListActivity.access$4300(activity, false);
    }

    @Override
    public void onGetBookCommentReply(int i, CommentList commentlist, boolean flag) {
        activity.commentAdapter.setReplyList(i, commentlist);
    }

    @Override
    public void onGetBookCommentReplyError(int i, int j, String s) {
        activity.commentAdapter.setReplyError(i, j, s);
    }

    @Override
    public void onDelBookComment(int i) {
        ToastUtils.show(activity.getBaseContext(), R.string.comment_delete_success);
    }

    @Override
    public void onGetCommentListError(int i, int j, String s) {
        activity.refreshView.refreshFailed();
        if (i == activity.refreshRequestId) {
            activity.refreshRequestId = -1;
            activity.retryView.setVisibility(0);
            BookCommentListActivity.access$4300(activity, false);
        } else
        if (i == activity.loadMoreRequestId) {
            activity.loadMoreRequestId = -1;
            BookCommentListActivity.access$4300(activity, false);
            return;
        }
    }

    @Override
    public void onPraiseCommentSuccess(int i, long l) {
        if (activity.pendingIds.contains(Integer.valueOf(i)))
            activity.pendingIds.remove(Integer.valueOf(i));
        BookCommentListActivity.access$4600(activity, l);
    }

    @Override
    public void onPraiseCommentError(int i, int j, String s) {
        if (activity.pendingIds.contains(Integer.valueOf(i))) {
            activity.pendingIds.remove(Integer.valueOf(i));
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
            int position = activity.commentAdapter.getInsertPosition();
            activity.comments.add(position, commentwrapper);
            BookCommentListActivity.access$4500(activity, 1);
            activity.commentAdapter.updateCommentCount(activity.commentAdapter.getInsertPosition(), activity.commentAdapter.getCommentTotal() + 1);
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
        if (activity.replyRequestId == i) {
            activity.replyRequestId = -1;
            if (activity.bookInfo != null)
                BookCommentListActivity.access$4500(activity, 1);
            if (commentwrapper != null)
                activity.commentAdapter.addReply(-1L, activity.commentCount, commentwrapper);
            return;
        }
    }

    @Override
    public void onReplyCommentError(int i, int j, String s) {
        if (activity.replyRequestId == i) {
            activity.replyRequestId = -1;
            CommentErrorHandler.showReplyError(activity, j, s, "BookCommentList");
            activity.restoreDraft();
        }
    }

    @Override
    public void onGetCommentRootDetailSuccess(int i, CommentWrapper commentwrapper, boolean flag) {
        if (activity.rootDetailRequestId == i) {
            activity.rootDetailRequestId = -1;
            if (commentwrapper != null)
                activity.commentAdapter.setRootComment(commentwrapper);
            if (!flag)
                ToastUtils.show(R.string.book_detail_comment_deleted);
            activity.retryView.setVisibility(8);
            BookCommentListActivity.access$4300(activity, false);
            return;
        }
    }

    @Override
    public void onGetCommentRootDetailError(int i, int j, String s) {
        if (activity.rootDetailRequestId == i) {
            activity.rootDetailRequestId = -1;
            if (j == -404)
                ToastUtils.show(R.string.book_detail_comment_deleted);
            return;
        }
    }

    @Override
    public void onAddLikeSuccess(int i, ConsumeReadTimesResult consumereadtimesresult) {
        if (activity.pendingIds.contains(Integer.valueOf(i))) {
            ToastUtils.show(consumereadtimesresult.getConsumeTip());
            activity.pendingIds.remove(Integer.valueOf(i));
        }
    }

    @Override
    public void onAddLikeError(int i, int j, String s) {
        if (activity.pendingIds.contains(Integer.valueOf(i)))
            activity.pendingIds.remove(Integer.valueOf(i));
    }
}
