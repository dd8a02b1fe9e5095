/*
 * Handles a click on the free-time area.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.book.model.BookState;

class FreeTimeClickListener implements View.OnClickListener {
    final BookDeskFragment fragment;

    FreeTimeClickListener(BookDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Uses the same current-book rule as BookDeskCallback. With a negative index book 0 is
        // used, and with an index below both the size and 3 that book is used. An index of 3 or
        // more gives no book.
        BookState currentState = null;
        if (fragment.currentIndex < 0) {
            currentState = fragment.bookStates.get(0);
        } else if (fragment.currentIndex < fragment.bookStates.size() && fragment.currentIndex < 3) {
            currentState = fragment.bookStates.get(fragment.currentIndex);
        } else if (fragment.currentIndex >= 3) {
        }
        // The pull-up view is shown when there is no book or when the cover has no next event for
        // it. Any exception while showing it is ignored.
        if (currentState == null || !fragment.coverView.showNextEvent(currentState.bookId)) {
            try {
                fragment.pullUpView.show();
            } catch (Exception ignored) {
            }
        }
    }
}
