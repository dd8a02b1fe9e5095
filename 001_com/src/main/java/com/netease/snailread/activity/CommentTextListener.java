/*
 * Copies the text submitted from the comment dialog into the activity's search input.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.CommentDialog;

class CommentTextListener implements CommentDialog.HideListener {
    final BookListCommentActivity activity;

    CommentTextListener(BookListCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextSubmitted(String text) {
        activity.searchInput.setText(text);
    }
}
