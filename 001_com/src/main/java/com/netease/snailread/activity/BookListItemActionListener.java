/*
 * Carries out edit-menu actions on the selected book of a book list: adding it to the reading
 * shelf, opening its detail and removing it from the list. The row is always books at
 * selectedPosition. The reading shelf holds at most three books in checkedBooks. When it is full,
 * an exchange dialog is prepared so another book can be swapped out. Removal requests are recorded
 * in bookStateMap for BookListCallback to finish.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.BookExchangeDialog;
import com.netease.snailread.view.BookShelfEditDialog;

import java.util.ArrayList;
import java.util.List;

class BookListItemActionListener implements BookShelfEditDialog.OnEditActionListener {
    final BookListBookActivity activity;

    BookListItemActionListener(BookListBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddWait() {

    }

    @Override
    public void onAddReading() {
        BookState state = activity.books.get(activity.selectedPosition);
        // A book already on the reading shelf only shows a toast.
        if (activity.containsBook(state)) {
            ToastUtils.show(activity, R.string.booklist_book_had_in_reading);
        } else {
            List<BookState> books = new ArrayList<BookState>();
            if (activity.checkedBooks == null) {
                activity.checkedBooks = new ArrayList<BookState>();
            }
            // Below three books the one selected is added locally and a batch is submitted; for
            // example, with 2 on the shelf it becomes the third, and the next add reaches the full
            // branch.
            if (activity.checkedBooks.size() < 3) {
                books.add(state);
                activity.checkedBooks.add(state);
                activity.addShelfRequestId = BookStateCache.getInstance().submitBatch(2, books);
            } else {
                // reading shelf is full: let the user pick a book to swap out
                if (activity.shareDialog == null) {
                    activity.shareDialog = new BookExchangeDialog(activity);
                    activity.shareDialog.setListener(new BookListSelectListener(this));
                    activity.shareDialog.setOnDismissListener(new BookListDismissListener(this));
                }
                // The dialog gets the current reading-shelf books to choose from.
                activity.shareDialog.setBooks(activity.checkedBooks);
            }
        }
    }

    @Override
    public void onBookDetail() {
        BookState state = activity.books.get(activity.selectedPosition);
        BookDetailActivity.launch(activity, state, false);
    }

    @Override
    public void onRemove() {
        if (activity.booklistWrapper != null) {
            BookState state = activity.books.get(activity.selectedPosition);
            if (state != null) {
                List<Long> rowIds = new ArrayList<Long>();
                // The book id is parsed to a long, so a non-numeric id throws
                // NumberFormatException.
                rowIds.add(Long.parseLong(state.bookId));
                int requestId = DataRepository.getInstance().requestRemoveBookListEntries(activity.booklistWrapper.getBookList().getBookListId(), rowIds);
                // The request id is mapped to the row so the success callback can remove exactly
                // this book.
                activity.bookStateMap.put(requestId, state);
            }
        }
    }
}
