package com.netease.snailread.activity;

import com.netease.snailread.adapter.AddBooksOnShelfAdapter;
import com.netease.snailread.viewmodel.SelectBookState;

/** checking a book puts it among the books to add, unchecking takes it out again */
class AddBookSelectListener implements AddBooksOnShelfAdapter.OnActionListener {

    final AddBookToListActivity activity;

    AddBookSelectListener(AddBookToListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClick(SelectBookState state) {

    }

    @Override
    public void onBookCheckChanged(SelectBookState state, boolean checked) {
        String bookId = state.getBook().bookId;
        if (checked) {
            activity.toSelectBooks.put(bookId, state);
        } else {
            activity.toSelectBooks.remove(bookId);
        }
        activity.updateSelectedCount();
    }
}
