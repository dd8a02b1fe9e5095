/*
 * Reacts to actions on selected books in the book list editor. Selecting a book opens the
 * recommend editor with the book's id and remarks, and the editor answers under
 * REQUEST_CODE_EDIT_BOOK_REMARK. Removing a book drops it from the activity's selectedBooks,
 * refreshes the adapter, marks the list dirty and removes its id from originalBookIds.
 */
package com.netease.snailread.activity;

import android.content.Intent;

import com.netease.snailread.R;
import com.netease.snailread.adapter.SelectedBookListAdapter;
import com.netease.snailread.viewmodel.SelectBookState;

class BookListEditSelectionListener implements SelectedBookListAdapter.BookActionListener {

    final BookListEditActivity activity;

    BookListEditSelectionListener(BookListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(SelectBookState state) {
        // the book's remark is written in the recommend editor, which hands it back by book id
        Intent intent = new Intent(activity, EditRecommendActivity.class).putExtra("book_id", state.getBookId())
                .putParcelableArrayListExtra("book_remarks", state.getEntity().getRemarks());
        activity.startActivityForResult(intent, BookListEditActivity.REQUEST_CODE_EDIT_BOOK_REMARK);
        // The new screen slides in from the bottom while the editor keeps its place.
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    @Override
    public void onRemove(SelectBookState book) {
        // A null book, or no selection list yet, leaves nothing to remove.
        if (book == null || activity.selectedBooks == null) return;

        SelectBookState match = null;

        // The match is found by book id rather than by reference, so a different state object for
        // the same book still matches. Only the first match is removed.
        for (SelectBookState selected: activity.selectedBooks) {
            if (selected.getBookId().equals(book.getBookId())) {
                match = selected;
                break;
            }
        }

        if (match != null) {
            activity.selectedBooks.remove(match);
            activity.adapter.notifyDataSetChanged();
            activity.markDirty();
            activity.originalBookIds.remove(Long.valueOf(match.getBook().bookId));
        }
    }
}
