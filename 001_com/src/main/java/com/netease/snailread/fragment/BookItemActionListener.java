/*
 * Handles the actions of the book desk dialog for one book state. Only remove and book detail do
 * anything. Remove records an event, removes the book from the type-3 batch in BookStateCache, and
 * then deletes its local catalog and hidden directory in the background. Detail opens
 * BookDetailActivity from the owner fragment's activity.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.view.BookDeskDialog;

import java.util.ArrayList;
import java.util.List;

class BookItemActionListener implements BookDeskDialog.BookDeskListener {
    final BookDeskFragment.CoverLongClickListener owner;
    final BookState state;

    BookItemActionListener(BookDeskFragment.CoverLongClickListener owner, BookState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void onAddHadRead() {
        // NO-OP
    }

    @Override
    public void onAddWait() {
        // NO-OP
    }

    @Override
    public void onUninterested() {
        // NO-OP
    }

    @Override
    public void onRemove() {
        EventTracker.trackBookDesk1_16(state.bookId);

        List<BookState> states = new ArrayList<>();
        states.add(state);
        BookStateCache.getInstance().removeBatch(3, states);

        // The local files are deleted after the book has been removed from the cache batch.
        new AddToShelfTask(this).execute();
    }

    @Override
    public void onBookDetail() {
        EventTracker.trackBookDesk1_15(state.bookId);
        BookDetailActivity.launch(owner.fragment.getActivity(), state, false);
    }
}
