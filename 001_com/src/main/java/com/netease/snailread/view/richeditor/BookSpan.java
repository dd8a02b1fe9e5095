package com.netease.snailread.view.richeditor;

import android.content.Context;

import com.netease.snailread.book.model.BookState;

/**
 * A book recommended in a book review: a card with the book's title and description.
 */
public class BookSpan extends CardSpan {

    private final BookState book;
    private final SimpleBookView.OnBookActionListener listener;

    public BookSpan(Context context, BookState book, int editorWidth, SimpleBookView.OnBookActionListener listener) {
        super(context, editorWidth);
        this.book = book;
        this.listener = listener;
    }

    public BookState getBook() {
        return book;
    }

    public void onClick() {
        if (listener != null) {
            listener.onBookClick(book);
        }
    }

    @Override
    protected CharSequence getCardText() {
        if (book == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(book.title == null ? "" : book.title);
        if (book.description != null && book.description.length() > 0) {
            text.append('\n').append(book.description);
        }
        return text;
    }
}
