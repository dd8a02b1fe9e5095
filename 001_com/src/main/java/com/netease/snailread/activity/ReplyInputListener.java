/*
 * Takes text submitted from the comment dialog, sends it through DataRepository and stores the
 * returned request id on the activity. When input is true, the first argument is a comment id and
 * a reply to that comment is sent. Otherwise the first argument is passed as an answer id to add a
 * new comment on that answer.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.CommentDialog;

class ReplyInputListener implements CommentDialog.ReplyListener {
    final /* synthetic */ AnswerListActivity activity;

    ReplyInputListener(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public void onReply(String uuidOrId, String replyContent, boolean input) {
        if (input) {
            // Long.parseLong throws NumberFormatException if uuidOrId is not a decimal number.
            this.activity.commentReplyRequestId = DataRepository.getInstance().addCommentReply(Long.parseLong(uuidOrId), replyContent);
        } else {
            this.activity.commentRequestId = DataRepository.getInstance().addAnswerComment(uuidOrId, replyContent);
        }
    }
}
