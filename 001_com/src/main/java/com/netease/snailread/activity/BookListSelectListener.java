/*
 * Confirms a swap on the full reading shelf. The selected list book goes in front of checkedBooks
 * and the book chosen in the dialog is removed. A transfer between them is then submitted.
 */
package com.netease.snailread.activity;

import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.view.BookExchangeDialog;

class BookListSelectListener implements BookExchangeDialog.OnExchangeListener {
    final BookListItemActionListener listener;

    BookListSelectListener(BookListItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onExchangeConfirmed(BookState book) {
        BookState srcBook = listener.activity.books.get(listener.activity.selectedPosition);
        // The list is updated locally before the transfer is submitted, so the shelf stays at
        // three entries.
        listener.activity.checkedBooks.add(0, srcBook);
        listener.activity.checkedBooks.remove(book);
        listener.activity.replaceReadingRequestId = BookStateCache.getInstance().submitTransfer(book, srcBook);
    }
}
