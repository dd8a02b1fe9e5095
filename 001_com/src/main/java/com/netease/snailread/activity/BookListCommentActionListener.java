/*
 * Handles item actions from CommentAdapter on the book-list comment screen: likes, replying to a
 * comment, loading more replies, opening a user's page and deleting a reply. Actions that write
 * require a login; without one, LoginActivity opens for result with request code 0. State needed
 * later by the activity's pending task and callbacks is stored on BookListCommentActivity: the
 * tapped view, its screen location and the reply position.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.CommentAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.UserInfo;

class BookListCommentActionListener implements CommentAdapter.ItemActionListener {
    final BookListCommentActivity activity;

    BookListCommentActionListener(BookListCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLikeRequested(View targetView, int position, long rowId) {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(activity, 0);
        } else if (activity.likePosition != position) {
            activity.likePosition = position;
            activity.likeRequestId = DataRepository.getInstance().requestPraiseComment(rowId);
        }
    }

    @Override
    public void onContentClick(View targetView, int position, String target, long rowId) {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(activity, 0);
        } else {
            activity.headerView = targetView;
            // The tapped view's screen position is written into activity.location, which
            // BookListCommentScrollTask later reads as the reply target.
            activity.headerView.getLocationOnScreen(activity.location);
            activity.replyPosition = position;
            // The reply dialog is opened with the page target id, the row id as a string, and the
            // reply prefix followed by the target name.
            activity.replyDialog.showWithText(activity.commentPage.getTargetId(), "" + rowId, activity.getString(R.string.book_detail_comment_reply) + target, true);
            // Runs the activity's pendingTask 50 ms later, after the dialog has had time to
            // appear.
            activity.handler.postDelayed(activity.pendingTask, 50);
        }
    }

    @Override
    public int requestMoreReplies(View targetView, int position, long rowId, int action) {
        // Both positions are recorded so the reply callback knows which row to update. The
        // returned id is the repository's request id, handed back to the adapter.
        activity.moreRepliesPosition = position;
        activity.replyPosition = position;
        return DataRepository.getInstance().requestListReplies(rowId, action);
    }

    @Override
    public void onAvatarClick(View targetView, int position, UserInfo userInfo) {
        UserMainPageActivity.start(activity, userInfo, true);
    }

    @Override
    public void onReplyDeleteRequested(int replyId, int position) {
        // The adapter deletes the reply locally for the current user and returns its row id.
        long rowId = activity.commentAdapter.deleteComment(activity.getBaseContext(), replyId, position, UserSession.getInstance().getUserInfo().getUuid());
        // Only a positive row id is sent to the server; 0 or less means nothing was deleted
        // locally.
        if (rowId > 0) {
            DataRepository.getInstance().requestDeleteComment(rowId);
        }
    }
}
