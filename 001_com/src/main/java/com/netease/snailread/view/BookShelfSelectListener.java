/*
 * Implements the bookshelf adapter's book check and book click callbacks for a BookShelfView; both
 * callbacks have empty bodies, so those events are received and ignored.
 */
package com.netease.snailread.view;

import com.netease.snailread.adapter.BookShelfAdapter;
import com.netease.snailread.viewmodel.SelectBookState;

class BookShelfSelectListener implements BookShelfAdapter.OnBookActionListener {

    final BookShelfView shelfView;

    BookShelfSelectListener(BookShelfView view) {
        this.shelfView = view;
    }

    @Override
    public void onBookCheckChanged(SelectBookState selectBook, boolean isChecked) {
    }

    @Override
    public void onBookClicked(SelectBookState selectBook) {
    }
}
