/*
 * Retry button of the book-list screen: it restarts loading through the activity's loadBookCount.
 */
package com.netease.snailread.activity;

import android.view.View;

class BookListRetryClickListener implements View.OnClickListener {
    final BookListBookActivity activity;

    BookListRetryClickListener(BookListBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadBookCount();
    }
}
