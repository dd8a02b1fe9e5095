/*
 * Tracks page swipes on the book desk and keeps the selected book in step with the saved id, the
 * dynamic view and the reader count.
 */
package com.netease.snailread.fragment;

import android.support.v4.view.ViewPager;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.prefs.AppPreferences;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final BookDeskFragment fragment;

    PageChangeListener(BookDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The direction is judged against the old index before it is overwritten. For example,
        // going from page 2 to page 1 logs trackBookDesk1_8, and staying on a page or moving
        // forward logs trackBookDesk1_7.
        if (position < fragment.currentIndex) {
            EventTracker.trackBookDesk1_8();
        } else {
            EventTracker.trackBookDesk1_7();
        }
        fragment.currentIndex = position;
        // A page past the end of the book list only closes the pull-up view.
        if (fragment.bookStates == null || position >= fragment.bookStates.size()) {
            fragment.closePullUpIfOpen();
            return;
        }
        // The saved id and the views change only while the fragment is visible to the user.
        if (fragment.visibleToUser) {
            // Page 3 clears the saved desk book id. This check runs after the size check, so it is
            // reached only when there are more than 3 books.
            if (position == 3) {
                fragment.closePullUpIfOpen();
                AppPreferences.setBookDeskBookId(null);
            } else {
                BookState currentState = fragment.bookStates.get(position);
                if (currentState == null) {
                    fragment.closePullUpIfOpen();
                    AppPreferences.setBookDeskBookId(null);
                } else {
                    AppPreferences.setBookDeskBookId(currentState.bookId);
                    fragment.dynamicView.bindBook(currentState);
                    // Parses the book id as a long and requests its type-3 reader count. The
                    // result comes back through BookDeskCallback.onGetBookReaderCount.
                    DataRepository.getInstance().requestReaderCount(Long.parseLong(currentState.bookId), 3);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
