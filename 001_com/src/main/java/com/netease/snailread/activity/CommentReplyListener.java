/*
 * Sends the dialog's text either as a reply to a comment or as a new comment, storing the returned
 * id in replyRequestId or addRequestId so each response can be matched to its own request.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.CommentDialog;

class CommentReplyListener implements CommentDialog.ReplyListener {
    final BookCommentListActivity activity;

    CommentReplyListener(BookCommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReply(String content, String reviewId, boolean isReply) {
        // isReply chooses between requestReplyComment, which is passed content as a long, and
        // requestAddComment; resourceType goes to both.
        if (isReply) {
            activity.replyRequestId = DataRepository.getInstance()
                    .requestReplyComment(Long.parseLong(content), reviewId, activity.resourceType);
        } else {
            activity.addRequestId = DataRepository.getInstance().requestAddComment(content, activity.resourceType, reviewId);
        }
    }
}
