/*
 * Sends the text submitted in the comment dialog to the data layer. It either replies to an
 * existing comment or adds a new comment to a book list, and stores the request id on the activity
 * for the matching callback.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.CommentDialog;

class BookListCommentInputListener implements CommentDialog.ReplyListener {
    final BookListCommentActivity activity;

    BookListCommentInputListener(BookListCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReply(String uuid, String content, boolean isCommentId) {
        if (isCommentId) {
            // The uuid is parsed as a numeric comment id here, so a non-numeric value throws
            // NumberFormatException.
            activity.replyRequestId = DataRepository.getInstance().requestReplyBookListComment(Long.parseLong(uuid), content);
        } else {
            activity.sentCommentId = DataRepository.getInstance().requestAddBookListComment(uuid, content);
        }
    }
}
