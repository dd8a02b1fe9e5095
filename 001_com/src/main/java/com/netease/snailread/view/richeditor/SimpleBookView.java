package com.netease.snailread.view.richeditor;

import com.netease.snailread.book.model.BookState;

/**
 * The book card of the rich editor (drawn by BookSpan); its listener hears a tap on the book.
 */
public final class SimpleBookView {

    public interface OnBookActionListener {
        void onBookClick(BookState book);
    }

    private SimpleBookView() {
    }
}
