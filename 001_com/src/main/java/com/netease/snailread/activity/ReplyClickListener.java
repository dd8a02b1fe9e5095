package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.CommentDialog;

/**
 * Sends the reply typed in the comment detail's reply dialog: the id is the comment replied to,
 * a book comment (type 0) or a book-list comment (any other type).
 */
class ReplyClickListener implements CommentDialog.ReplyListener {
    final BookCommentDetailActivity activity;

    ReplyClickListener(BookCommentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReply(String commentId, String content, boolean isSecondary) {
        if (activity.commentType == 0) {
            DataRepository.getInstance().requestReplyBookComment(Long.parseLong(commentId), content);
        } else {
            DataRepository.getInstance().requestReplyBookListComment(Long.parseLong(commentId), content);
        }
    }
}
