package com.netease.snailread.activity;

import com.netease.snailread.adapter.SelectedBookListAdapter;
import com.netease.snailread.viewmodel.SelectBookState;

class BookListEditSelectionListener implements SelectedBookListAdapter.BookActionListener {

    final BookListEditActivity activity;

    BookListEditSelectionListener(BookListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(SelectBookState state) {}

    @Override
    public void onRemove(SelectBookState book) {
        if (book == null || activity.selectedBooks == null) return;

        SelectBookState tmp = null;

        for (SelectBookState b: activity.selectedBooks) {
            if (b.getBookId().equals(book.getBookId())) {
                tmp = b;
                break;
            }
        }

        if (tmp != null) {
            activity.selectedBooks.remove(tmp);
            activity.adapter.notifyDataSetChanged();
            activity.markDirty();
            activity.originalBookIds.remove(Long.valueOf(tmp.getBook().bookId));
        }
    }
}
