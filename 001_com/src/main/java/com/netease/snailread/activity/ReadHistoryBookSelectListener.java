/*
 * Opens the reader for a book tapped in the read-history shelf, looking the book up by its id;
 * check changes are ignored.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.adapter.BookShelfAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.viewmodel.SelectBookState;

class ReadHistoryBookSelectListener implements BookShelfAdapter.OnBookActionListener {

    final ReadHistoryActivity activity;

    ReadHistoryBookSelectListener(ReadHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClicked(SelectBookState state) {
        // A null state, a null book or an empty book id ends the click silently, so no event is
        // logged and no reader opens.
        if (null != state) {
            BookState book = state.getBookState();
            if (null != book) {
                if (!TextUtils.isEmpty(book.bookId)) {
                    EventTracker.trackBookList2_3(book.bookId);
                    // The tracking event is logged before the reader starts, both with the same
                    // book id.
                    ReadBookNewActivity.startReadingById(activity, book.bookId, null);
                }
            }
        }
    }

    @Override
    public void onBookCheckChanged(SelectBookState state, boolean checked) {

    }
}
