/*
 * Opens the note manager for a tapped book group, passing the book name and request code 51 so
 * that this activity receives its result.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookNoteListAdapter;
import com.netease.snailread.book.group.TagGroup;

class BookNoteListItemListener implements BookNoteListAdapter.OnBookActionListener {

    final BookNoteListActivity activity;

    BookNoteListItemListener(BookNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookAction(TagGroup book) {
        BookNoteManageActivity.launchForResult(activity, 51, book.bookName);
    }
}
