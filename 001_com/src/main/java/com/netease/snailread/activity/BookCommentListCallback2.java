/*
 * Applies network responses for the book comment list screen to the activity's shared state: its
 * request ids, comment list, adapter, current page, and the loading, empty and retry views.
 * Responses to list, add-comment, post-reply and root-detail requests are matched against the
 * request id the activity stored for that request. After a match the id is reset to -1, and a
 * response with a non-matching tag is dropped. Praise and like responses are tracked instead in
 * the activity's requestIds collection, where each pending tag is removed once its answer arrives.
 */
package com.netease.snailread.activity;

import android.view.View;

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

    BookCommentListCallback2(BookCommentListActivity bookCommentListActivity) {
        super();
        activity = bookCommentListActivity;
    }

    @Override
    public void onGetCommentListSuccess(int tag, CommentPage page, boolean more) {
        // A tag for either the first-page request or the load-more request is accepted. The more
        // flag, not the tag, then decides which of the two ids is cleared.
        if (tag != activity.listRequestId && tag != activity.moreRequestId) {
            return;
        }
        activity.commentListView.stopLoading();
        activity.commentPage = page;
        // A response that is not a load-more replaces the list: old comments are cleared before
        // the page's wrappers are appended below. The empty view is shown when the page is null or
        // its getShowCount() is 0.
        if (!more) {
            activity.listRequestId = -1;
            activity.comments.clear();
            activity.commentAdapter.notifyDataSetChanged();
            if (activity.commentPage != null && activity.commentPage.getShowCount() > 0) {
                activity.onIndexChanged(0);
                activity.showEmptyView(false);
            } else {
                activity.onIndexChanged(0);
                activity.showEmptyView(true);
            }
        } else {
            activity.moreRequestId = -1;
        }
        // First-page and load-more responses both append here, so a load-more adds after the
        // existing items. A null or empty wrapper list leaves the adapter unchanged.
        if (page != null) {
            List<CommentWrapper> list = page.getCommentWrappers();
            if (list != null && list.size() > 0) {
                activity.comments.addAll(list);
                activity.commentAdapter.notifyDataSetChanged();
            }
        }
        activity.retryView.setVisibility(View.GONE);
        activity.showLoading(false);
    }

    @Override
    public void onGetBookCommentReply(int tag, CommentList page, boolean more) {
        // Reply pages are not matched against any activity request id; the tag goes to the adapter
        // unchecked.
        activity.commentAdapter.onMoreRepliesLoaded(tag, page);
    }

    @Override
    public void onGetBookCommentReplyError(int tag, int statusCode, String msg) {
        activity.commentAdapter.onMoreRepliesFailed(tag, statusCode, msg);
    }

    @Override
    public void onDelBookComment(int tag) {
        ToastUtils.show(activity.getBaseContext(), R.string.comment_delete_success);
    }

    @Override
    public void onGetCommentListError(int tag, int statusCode, String msg) {
        // stopLoading runs before the tag check, so an error for any tag stops the list's loading
        // indicator.
        activity.commentListView.stopLoading();
        // A failed first-page request shows the retry view. A failed load-more only hides the
        // loading view and keeps the comments already shown.
        if (tag == activity.listRequestId) {
            activity.listRequestId = -1;
            activity.retryView.setVisibility(View.VISIBLE);
            activity.showLoading(false);
        } else
        if (tag == activity.moreRequestId) {
            activity.moreRequestId = -1;
            activity.showLoading(false);
            return;
        }
    }

    @Override
    public void onPraiseCommentSuccess(int tag, long commentId) {
        if (activity.requestIds.contains(Integer.valueOf(tag)))
            activity.requestIds.remove(Integer.valueOf(tag));
        // removeCommentById runs whether or not the tag was still pending.
        activity.removeCommentById(commentId);
    }

    @Override
    public void onPraiseCommentError(int tag, int statusCode, String msg) {
        if (activity.requestIds.contains(Integer.valueOf(tag))) {
            activity.requestIds.remove(Integer.valueOf(tag));
            // Status -402 on a pending tag is only logged; no message is shown to the user.
            if (statusCode == -402)
                Logger.log("BookCommentList", "");
        }
    }

    @Override
    public void onAddCommentSuccess(int tag, CommentWrapper comment) {
        if (activity.addRequestId != tag)
            return;
        activity.addRequestId = -1;
        if (comment != null) {
            // The new comment is inserted right after the wonderful comments, at index
            // getWonderfulCount(); with 3 of them it lands at position 3. The total count then
            // grows by one while the wonderful count is passed back unchanged.
            int position = activity.commentAdapter.getWonderfulCount();
            activity.comments.add(position, comment);
            activity.onIndexChanged(1);
            activity.commentAdapter.setCounts(activity.commentAdapter.getWonderfulCount(), activity.commentAdapter.getTotalCount() + 1);
            activity.commentAdapter.notifyDataSetChanged();
            ToastUtils.show(activity, R.string.book_detail_comment_commit_succeed);
            activity.showEmptyView(false);
            return;
        }
    }

    @Override
    public void onAddCommentError(int tag, int statusCode, String msg) {
        if (activity.addRequestId == tag) {
            activity.addRequestId = -1;
            // The error is shown through the shared CommentErrorHandler under the screen's log tag
            // before the draft is restored.
            CommentErrorHandler.showCommentError(activity, statusCode, msg, "BookCommentList");
            activity.restoreDraft();
        }
    }

    @Override
    public void onReplyCommentSuccess(int tag, CommentWrapper comment) {
        if (activity.replyRequestId == tag) {
            activity.replyRequestId = -1;
            if (activity.commentPage != null)
                activity.onIndexChanged(1);
            // The reply is added under the adapter position held in commentPosition; the -1L is
            // passed as it stands.
            if (comment != null)
                activity.commentAdapter.addReply(-1L, activity.commentPosition, comment);
            return;
        }
    }

    @Override
    public void onReplyCommentError(int tag, int statusCode, String msg) {
        if (activity.replyRequestId == tag) {
            activity.replyRequestId = -1;
            CommentErrorHandler.showReplyError(activity, statusCode, msg, "BookCommentList");
            activity.restoreDraft();
        }
    }

    @Override
    public void onGetCommentRootDetailSuccess(int tag, CommentWrapper comment, boolean isRoot) {
        if (activity.rootRequestId == tag) {
            activity.rootRequestId = -1;
            if (comment != null)
                activity.commentAdapter.setHeaderComment(comment);
            // When isRoot is false, the returned comment still becomes the header, and the
            // deleted-comment toast follows.
            if (!isRoot)
                ToastUtils.show(R.string.book_detail_comment_deleted);
            activity.retryView.setVisibility(View.GONE);
            activity.showLoading(false);
            return;
        }
    }

    @Override
    public void onGetCommentRootDetailError(int tag, int statusCode, String msg) {
        if (activity.rootRequestId == tag) {
            activity.rootRequestId = -1;
            // Only status -404 is reported to the user. Other root-detail errors just clear the id
            // and leave the loading and retry views as they were.
            if (statusCode == -404)
                ToastUtils.show(R.string.book_detail_comment_deleted);
            return;
        }
    }

    @Override
    public void onAddLikeSuccess(int tag, ConsumeReadTimesResult result) {
        if (activity.requestIds.contains(Integer.valueOf(tag))) {
            // The consume tip is shown only when the tag was pending, so a like answered after its
            // tag was removed shows nothing.
            ToastUtils.show(result.getConsumeTip());
            activity.requestIds.remove(Integer.valueOf(tag));
        }
    }

    @Override
    public void onAddLikeError(int tag, int statusCode, String msg) {
        if (activity.requestIds.contains(Integer.valueOf(tag)))
            activity.requestIds.remove(Integer.valueOf(tag));
    }
}
