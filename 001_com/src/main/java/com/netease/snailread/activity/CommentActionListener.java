/*
 * Handles per-comment actions from the comment list on the dynamic detail screen. Like and reply
 * require login. Each action stores the row position on the activity, so the matching result in
 * DynamicDetailCallback knows which row to update.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.adapter.CommentAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.UserInfo;

class CommentActionListener implements CommentAdapter.ItemActionListener {
    final DynamicDetailActivity activity;

    CommentActionListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLikeRequested(View view, int position, long replyId) {
        if (activity.checkLogin()) {
            // Both the position and the request id are kept. onPraiseCommentSuccess matches the id
            // and then likes the row at the stored position.
            activity.commentLikePosition = position;
            activity.commentLikeRequestId = DataRepository.getInstance().requestPraiseCommentById(replyId);
        }
    }

    @Override
    public void onContentClick(View view, int position, String name, long replyId) {
        if (activity.checkLogin()) {
            activity.replyPosition = position;
            activity.showReplyDialog(name, replyId);
        }
    }

    @Override
    public int requestMoreReplies(View view, int position, long commentId, int replyCount) {
        // The returned request id goes back to the adapter. DynamicDetailCallback later passes the
        // same id to onMoreRepliesLoaded or onMoreRepliesFailed.
        activity.moreRepliesPosition = position;
        return DataRepository.getInstance().requestListReplies(commentId, replyCount);
    }

    @Override
    public void onAvatarClick(View view, int position, UserInfo userInfo) {
        UserMainPageActivity.start(activity, userInfo, true);
    }

    @Override
    public void onReplyDeleteRequested(int position, int replyPosition) {
        // The adapter is asked first, with the current user's uuid. Only a positive id returned by
        // the adapter is sent to the server as a delete request.
        long replyId = activity.commentAdapter.deleteComment(activity.getBaseContext(), position, replyPosition,
                UserSession.getInstance().getUserInfo().getUuid());
        if (replyId > 0) {
            DataRepository.getInstance().requestDeleteComment(replyId);
        }
    }
}
