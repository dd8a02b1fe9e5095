package com.netease.snailread.view;

import android.content.Context;
import android.view.View;

/**
 * The reply box of a comment's page: the comment dialog opened as a reply to one comment, with
 * the replied person in its hint.
 */
public class ReplyDialog extends CommentDialog {

    public ReplyDialog(Context context) {
        super(context);
    }

    /** Opens the box to reply to the comment with the given id. */
    public void showReply(String commentId, String hint, boolean isSecondary) {
        showWithHint(commentId, hint, isSecondary);
    }

    /** The bar with the input and the send button. */
    public View getReplyBar() {
        return getContentView();
    }
}
