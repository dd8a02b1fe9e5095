/*
 * Forwards a click on the book attachment to the owning view's action listener as an item click
 * with view type 0, when one is set.
 */
package com.netease.snailread.view.dynamics;

import android.view.View;

class BookClickListener implements View.OnClickListener {

    final DynamicBookView bookView;

    BookClickListener(DynamicBookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void onClick(View view) {
        if (bookView.actionListener != null) {
            bookView.actionListener.onItemClick(bookView.wrapper, 0);
        }
    }
}
