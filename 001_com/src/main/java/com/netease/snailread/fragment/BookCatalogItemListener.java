/*
 * Handles taps in the catalog list when the book is not isPaper. A guest is sent to login. For a
 * logged-in user, a chapter click stores the chapter in bookModel and requests a quick view, and
 * BookCatalogEventListener matches the reply by quickViewRequestId.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.adapter.BookCatalogAdapter;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.analytics.EventTracker;

class BookCatalogItemListener implements BookCatalogAdapter.OnCatalogEventListener {

    final BookCatalogFragment bookCatalogFragment;
    BookCatalogItemListener(BookCatalogFragment bookCatalogFragment) {
        this.bookCatalogFragment = bookCatalogFragment;
    }

    @Override
    public void onChapterClick(int position, BookCatalog bookChapter) {
        // When isPaper is true, a tap does nothing at all.
        if (!bookCatalogFragment.isPaper) {
            if (!UserSession.getInstance().isLoggedIn()) {
                LoginActivity.launchForResult(bookCatalogFragment.getActivity(), 0);
            } else {
                // A null chapter still logs the event but starts no request.
                if (bookChapter != null) {
                    bookCatalogFragment.bookModel = bookChapter;
                    bookCatalogFragment.quickViewRequestId = DataRepository.getInstance().requestQuickView(bookCatalogFragment.bookId, false);
                }
                EventTracker.logEvent("", new String[]{});
            }
        }
    }

    @Override
    public void onSortToggled(boolean isReverse) {
        EventTracker.logEvent("", new String[]{});
    }

}
