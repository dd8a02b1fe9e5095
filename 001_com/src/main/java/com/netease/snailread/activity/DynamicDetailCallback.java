/*
 * Receives DataRepository results for the dynamic detail screen and applies them to the activity's
 * shared fields and views. Most handlers act only when the incoming requestId equals the id stored
 * on the activity for that kind of request, then reset that id to -1. Results for other requests,
 * or for requests that have been replaced, are therefore ignored. Comment paging, adding and
 * replying keep activity.comments, the adapter and the count label in step. Follow and
 * cancel-follow results update the author's follow state whenever the author is among the targets,
 * whichever request produced them.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class DynamicDetailCallback extends ResponseCallback {
    final DynamicDetailActivity activity;

    DynamicDetailCallback(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCommentListSuccess(int requestId, CommentPage page, boolean more) {
        // When more is false, the list is cleared and the count comes from the page total, or 0 if
        // there is no page. When more is true, items are only appended.
        if (requestId == activity.commentsRequestId) {
            activity.commentsRequestId = -1;
            activity.commentListView.stopLoading();
            activity.pageInfo = page;
            if (!more) {
                activity.comments.clear();
                if (activity.pageInfo != null) {
                    activity.showCommentCount(activity.pageInfo.getTotalCount());
                } else {
                    activity.showCommentCount(0);
                }
            }
            if (page != null) {
                List<CommentWrapper> commentList = page.getCommentWrappers();
                // An empty or missing page shows the empty view even when more is true, while rows
                // already in the list stay.
                if (commentList != null && commentList.size() > 0) {
                    activity.commentNullView.setVisibility(View.GONE);
                    activity.comments.addAll(commentList);
                    activity.commentAdapter.notifyDataSetChanged();
                } else {
                    activity.commentNullView.setVisibility(View.VISIBLE);
                }
            } else {
                activity.commentNullView.setVisibility(View.VISIBLE);
            }
            // 跳转到评论
            if(activity.jumpToComment && activity.comments.size()>0){
                // One-shot jump: the flag is cleared so that later pages do not scroll the list
                // again.
                activity.jumpToComment = false;
                activity.commentListView.setSelection(1);
            }
        }
    }

    @Override
    public void onDelBookComment(int requestId) {
        ToastUtils.show(activity.getBaseContext(), R.string.comment_delete_success);
    }

    @Override
    public void onGetBookCommentReply(int requestId, CommentList commentList, boolean lastPage) {
        // Reply pages are not filtered by id here; the adapter receives every request id together
        // with its replies.
        activity.commentAdapter.onMoreRepliesLoaded(requestId, commentList);
    }

    @Override
    public void onGetBookCommentReplyError(int requestId, int errorCode, String message) {
        activity.commentAdapter.onMoreRepliesFailed(requestId, errorCode, message);
    }

    @Override
    public void onGetCommentListError(int requestId, int errorCode, String message) {
        if (requestId == activity.commentsRequestId) {
            activity.commentsRequestId = -1;
            activity.commentListView.stopLoading();
        }
    }

    @Override
    public void onDeleteRecommend(int requestId) {
        if (requestId == activity.deleteRequestId) {
            activity.deleteRequestId = -1;
            // A successful delete of the shown dynamic closes the screen.
            activity.finish();
        }
    }

    @Override
    public void onDeleteRecommendError(int requestId, int errorCode, String message) {
        if (requestId == activity.deleteRequestId) {
            activity.deleteRequestId = -1;
        }
    }

    @Override
    public void onAddCommentSuccess(int requestId, CommentWrapper commentWrapper) {
        if (requestId == activity.addCommentRequestId) {
            activity.addCommentRequestId = -1;
            // The new comment goes to the top, and the count label then uses the list size rather
            // than the server total.
            activity.comments.add(0, commentWrapper);
            activity.commentAdapter.notifyDataSetChanged();
            activity.showCommentCount(activity.comments.size());
            activity.commentNullView.setVisibility(View.GONE);
            // Posts type 600 with the recommend id; onBroadcastData handles that type by adding
            // one to the dynamic's comment count.
            DataRepository.getInstance().postMessage(600, activity.recommendData.getRecommend().getId());
            ToastUtils.show(activity, R.string.book_detail_comment_commit_succeed);
        }
    }

    @Override
    public void onAddCommentError(int requestId, int errorCode, String message) {
        if (requestId == activity.addCommentRequestId) {
            activity.addCommentRequestId = -1;
            // A -403 with a non-empty message shows the server's text and logs it as filtered. Any
            // other failure shows the generic failed string and logs the code.
            if (errorCode == -403 && !TextUtils.isEmpty(message)) {
                ToastUtils.showMessage(message);
                Logger.error("DynamicDetail", "comment filtered");
            } else {
                ToastUtils.show(activity, R.string.book_detail_comment_commit_failed);
                Logger.warn("DynamicDetail", "comment failed: " + errorCode);
            }
        }
    }

    @Override
    public void onReplyCommentSuccess(int requestId, CommentWrapper commentWrapper) {
        if (requestId == activity.replyRequestId) {
            activity.replyRequestId = -1;
            if (commentWrapper != null) {
                //设置评论数目并且更新界面
                // replyPosition is a list position, which counts the section title row
                int index = activity.commentAdapter.toCommentPosition(activity.replyPosition);
                Comment comment = activity.comments.get(index).getComment();
                comment.setReplyCount(comment.getReplyCount() + 1);
                // Example: a reply count of 2 becomes 3 and the reply is appended to the inline
                // list. A count of 3 becomes 4 and only the count changes.
                if (comment.getReplyCount() <= 3) {
                    List<CommentWrapper> currentWrappers = activity.comments.get(index).getReplies();
                    // The replies list is created and attached to the comment on its first inline
                    // reply.
                    if(currentWrappers == null){
                        currentWrappers = new ArrayList<CommentWrapper>();
                        activity.comments.get(index).setReplies(currentWrappers);
                    }
                    currentWrappers.add(commentWrapper);
                }
                activity.commentAdapter.notifyDataSetChanged();
                ToastUtils.show(activity, R.string.book_detail_comment_reply_commit_succeed);
            }
        }
    }

    @Override
    public void onReplyCommentError(int requestId, int errorCode, String message) {
        if (requestId == activity.replyRequestId) {
            activity.replyRequestId = -1;
            // Same split as for comments: a -403 with text shows the server message; anything else
            // shows the reply-failed string.
            if (errorCode == -403 && !TextUtils.isEmpty(message)) {
                ToastUtils.showMessage(message);
                Logger.error("DynamicDetail", "reply comment filtered");
            } else {
                ToastUtils.show(activity, R.string.activity_dynamic_detail_comment_commit_failed);
                Logger.warn("DynamicDetail", "reply comment failed: " + errorCode);
            }
        }
    }

    @Override
    public void onPraiseCommentSuccess(int requestId, long id) {
        if (requestId == activity.commentLikeRequestId) {
            activity.commentLikeRequestId = -1;
            ToastUtils.show(activity, R.string.activity_dynamic_detail_praise_succeed);
            // The row marked as liked is the one stored when the like was requested; the result
            // itself carries no position.
            activity.likeComment(activity.commentLikePosition);
        }
    }

    @Override
    public void onPraiseCommentError(int requestId, int errorCode, String message) {
        if (requestId == activity.commentLikeRequestId) {
            activity.commentLikeRequestId = -1;
            // -402 is only logged as a repeat; no praise error shows a toast.
            if (errorCode == -402) {
                Logger.warn("DynamicDetail", "praise comment err: repeat");
            }
        }
    }

    @Override
    public void onDoFollowUserSuccess(int requestId, String triggers, List<String> targets) {
        // The view is refreshed for any follow result that lists this author. The success toast
        // appears only when the result answers this screen's own pending request.
        if (activity.recommendData != null) {
            String targetId = activity.recommendData.getUser().getUuid();
            if (targets != null && targets.contains(targetId)) {
                activity.recommendData.setFollowType(0);
                //更新UI
                activity.showDynamic();
                if (activity.pendingFollowId == requestId) {
                    ToastUtils.show(activity, R.string.activity_dynamic_detail_tip_follow_success);
                }
            }

        }
        // The pending id is cleared even when the author was not among the targets.
        if (activity.pendingFollowId == requestId) {
            activity.pendingFollowId = -1;
        }
    }

    @Override
    public void onDoFollowUserError(int requestId, int errorCode, String message) {
        if (activity.pendingFollowId == requestId) {
            activity.pendingFollowId = -1;
            // -800 selects the beyond-follow-count message; every other code shows the generic
            // follow-failure text.
            ToastUtils.show(activity, errorCode == -800 ? R.string.fragment_my_dynamics_beyond_follow_count : R.string.activity_dynamic_detail_tip_follow_fail);
        }
    }

    @Override
    public void onCancelFollowSuccess(int requestId, List<String> ids) {
        if (activity.recommendData != null) {

            String targetId = activity.recommendData.getUser().getUuid();
            if (ids != null && ids.contains(targetId)) {
                // Cancel results have no id check. Any result that lists the author resets the
                // follow type and redraws the card.
                activity.recommendData.setFollowType(-1);
                //更新UI
                activity.showDynamic();
            }

        }
    }

    @Override
    public void onPraiseRecommend(int requestId, long recommendId) {
        if (activity.likeRequestId == requestId) {
            activity.likeRequestId = -1;
        }
    }

    @Override
    public void onPraisedRecommendError(int requestId, int errorCode, String message) {

        if (activity.likeRequestId == requestId) {
            activity.likeRequestId = -1;
            // A failed like shows a toast; a successful like only clears the pending id.
            ToastUtils.show(activity, R.string.fragment_my_dynamics_refresh_error);
            if (errorCode == -402) {
                Logger.warn("DynamicDetail", "praise recommend err: repeat");
            }
        }
    }

    @Override
    public void onGetRecommendDetailSuccess(int requestId, RecommendWrapper recommendWrapper) {
        // The loading view is hidden for this request whatever the outcome. A null wrapper keeps
        // the previous data and skips the redraw.
        if (activity.detailRequestId == requestId) {
            activity.loadingView.setVisibility(View.GONE);
            activity.detailRequestId = -1;

            if (recommendWrapper != null) {
                activity.recommendData = recommendWrapper;
                activity.showDynamic();
            }
        }
    }

    @Override
    public void onGetRecommendDetailError(int requestId, int errorCode, String message) {
        if (activity.detailRequestId == requestId) {
            activity.loadingView.setVisibility(View.GONE);
            activity.detailRequestId = -1;
            // showEmptyOrError receives whether errorCode is exactly -1.
            activity.showEmptyOrError(errorCode == -1);
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload != null) {
            switch (payload.getType()) {
                case 600:  //评论数
                    // Matches on the shown dynamic's id, so a 600 message for another dynamic
                    // leaves this count unchanged.
                    if (payload.getValue().equals(activity.recommendData.getRecommend().getId())) {
                        activity.recommendData.addCommentCount(1);
                        activity.showDynamic();
                    }
                    break;
            }
        }
    }
}
