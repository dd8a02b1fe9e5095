/*
 * Forwards book shelf item events to BookShelfActivity. A click opens the book in the reader
 * unless arrange mode is on, and a check change updates selectedStates and then the delete
 * buttons.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookShelfAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.viewmodel.SelectBookState;

class BookShelfAdapterListener implements BookShelfAdapter.OnBookActionListener {
    final BookShelfActivity activity;

    BookShelfAdapterListener(BookShelfActivity owner) {
        activity = owner;
    }

    @Override
    public void onBookClicked(SelectBookState item) {
        // In arrange mode a click opens nothing, and a null item is also ignored.
        if (item != null && !activity.arrangeMode) {
            BookState book = item.getBookState();
            EventTracker.logEvent("", new String[]{});
            ReadBookNewActivity.startReadingById(activity, book.bookId, null);
        }
    }


    @Override
    public void onBookCheckChanged(SelectBookState item, boolean add) {
        EventTracker.logEvent("", new String[0]);
        // Removing the item first and adding it back only when checked keeps a repeated check from
        // adding it twice.
        activity.selectedStates.remove(item);
        if (add)
            activity.selectedStates.add(item);
        activity.updateDeleteButtons();
    }
}
