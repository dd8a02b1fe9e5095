/*
 * Forwards a click on the book-list attachment to the owning view's action listener as an item
 * click with view type 0, and does nothing when no listener is set.
 */
package com.netease.snailread.view.dynamics;

import android.view.View;

class BookListClickListener implements View.OnClickListener {

    final DynamicBookListView bookListView;

    BookListClickListener(DynamicBookListView bookListView) {
        this.bookListView = bookListView;
    }

    @Override
    public void onClick(View view) {
        if (bookListView.actionListener != null) {
            bookListView.actionListener.onItemClick(bookListView.wrapper, 0);
        }
    }
}
