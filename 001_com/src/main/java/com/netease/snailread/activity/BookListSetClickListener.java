/*
 * Reloads the book lists by calling activity.loadBookList whenever the view it is attached to is
 * clicked.
 */
package com.netease.snailread.activity;

import android.view.View;

class BookListSetClickListener implements View.OnClickListener {

    final BookListSetActivity activity;

    BookListSetClickListener(BookListSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadBookList();
    }
}
