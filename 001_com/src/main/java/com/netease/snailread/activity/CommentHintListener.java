/*
 * When the comment dialog hides, the prompt shows the submitted text, or the default hint when the
 * text is null or empty, since TextUtils.isEmpty covers both.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.view.CommentDialog;

/**
 * Implements HideListener by copying the submitted text onto promptView.
 */
class CommentHintListener implements CommentDialog.HideListener {
    final BookCommentListActivity activity;

    CommentHintListener(BookCommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextSubmitted(String text) {
        if (TextUtils.isEmpty(text)) {
            activity.promptView.setText(R.string.book_detail_add_comment_hint);
            return;
        }
        activity.promptView.setText(text);
    }
}
