package com.netease.snailread.activity;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.view.richeditor.SimpleBookView;

/** a tap on a book card in the review redraws the editor around the cursor */
class BookReviewBookViewListener implements SimpleBookView.OnBookActionListener {
    final BookReviewEditActivity activity;

    BookReviewBookViewListener(BookReviewEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClick(BookState book) {
        BookReviewEditActivity.refreshEditor(activity, null, -1);
    }
}
