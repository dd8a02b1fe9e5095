/*
 * Handles actions on comment rows: likes, opening the reply dialog, loading more replies, opening
 * an author's page and deleting a reply. Each action logs an event first. Likes and replies need a
 * signed-in user, checked through ensureLoggedIn. The reply path stores the tapped view, its
 * screen location and the comment position on the activity for the delayed scroll task.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.CommentAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.UserInfo;

class CommentItemActionListener implements CommentAdapter.ItemActionListener {
    final BookCommentListActivity activity;

    CommentItemActionListener(BookCommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLikeRequested(View v, int position, long commentId) {
        String eventId = "";
        if (activity.commentAdapter.isTopComment(position)) {
            eventId = "";
        }
        EventTracker.logEvent(eventId);
        // The like is dropped if the user is not signed in after the check.
        if (!activity.ensureLoggedIn(true)) {
            return;
        }
        if (activity.resourceType.equals("")) {
            // resourceType selects between praiseComment, which also removes the comment from the
            // list, and praiseCommentById; either way the request id is added to requestIds.
            int requestId = activity.praiseComment(commentId);
            activity.requestIds.add(requestId);
            activity.removeCommentById(commentId);
        } else {
            int requestId = activity.praiseCommentById(commentId);
            activity.requestIds.add(requestId);
        }
    }

    @Override
    public void onContentClick(View v, int position, String reviewId, long time) {
        EventTracker.logEvent("");
        if (!activity.ensureLoggedIn(false)) {
            return;
        }
        // The tapped view and its screen location are saved because CommentScrollToReplyTask reads
        // footerView and screenLocation to work out its scroll offset.
        activity.footerView = v;
        activity.footerView.getLocationOnScreen(activity.screenLocation);
        activity.commentPosition = position;
        String hint = activity.getString(R.string.book_detail_comment_reply) + reviewId;
        activity.replyDialog.showWithText(activity.resourceId, String.valueOf(time), hint, true);
        // scrollRunnable is posted 50 ms after the dialog opens.
        activity.uiHandler.postDelayed(activity.scrollRunnable, 50);
    }

    @Override
    public int requestMoreReplies(View v, int position, long rowId, int commentId) {
        EventTracker.logEvent("");
        activity.commentPosition = position;
        // The request id is returned to the adapter, and commentPosition records which row asked
        // for replies.
        return DataRepository.getInstance().requestListReplies(rowId, commentId);
    }

    @Override
    public void onAvatarClick(View v, int position, UserInfo userInfo) {
        EventTracker.logEvent("");
        UserMainPageActivity.start(activity, userInfo, true);
    }

    @Override
    public void onReplyDeleteRequested(int commentIndex, int replyIndex) {
        // The adapter removes the reply using the signed-in user's uuid; only a positive id leads
        // to the index change and the server delete request.
        long deleteId = activity.commentAdapter.deleteComment(activity.getBaseContext(), commentIndex, replyIndex, UserSession.getInstance().getUserInfo().getUuid());
        if (deleteId > 0L) {
            activity.onIndexChanged(-1);
            DataRepository.getInstance().requestDeleteComment(deleteId);
            if (activity.comments.isEmpty()) {
                activity.showEmptyView(true);
            }
        }
    }
}
