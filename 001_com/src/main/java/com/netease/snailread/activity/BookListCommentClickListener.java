/*
 * Reloads the comments through the activity whenever the view it is attached to is clicked.
 */
package com.netease.snailread.activity;

import android.view.View;

class BookListCommentClickListener implements View.OnClickListener {
    final BookListCommentActivity activity;

    BookListCommentClickListener(BookListCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadComments();
    }
}
