/*
 * Routes every data-layer result for BookListBookActivity back onto the activity's fields and
 * views. Most handlers first compare taskKey with the request-id field that was stored when the
 * request was sent. They act only on a match and then reset that field to -1, so replies to older
 * requests are dropped. The books list and bookAdapter stay in step through notifyDataSetChanged.
 * checkedBooks is shared with the item action and exchange listeners. bookStateMap links a removal
 * request to the row it removes.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookListPage2;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class BookListCallback extends ResponseCallback {
    final BookListBookActivity activity;

    BookListCallback(BookListBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQuickViewReady(int taskKey, String htmlPath) {
        if (activity.quickViewRequestId == taskKey) {
            activity.quickViewRequestId = -1;
            if (activity.selectedBook != null) {
                // The MIME type is set on selectedBook before the reader starts, and the entry is
                // built from the local state looked up by that book's id.
                activity.selectedBook.mime = "application/prisbookcontainer";
                ReadBookNewActivity.startReading(activity, new BookEntry(BookFacade.getLocalState(activity.selectedBook.bookId)));
            }
        }
    }

    @Override
    public void onQuickViewError(int taskKey, int errorCode, String errorMsg) {
        if (activity.quickViewRequestId == taskKey) {
            activity.quickViewRequestId = -1;
        }
    }

    @Override
    public void onReplaceReadingBookSuccess(int taskKey) {
        if (activity.replaceReadingRequestId == taskKey) {
            activity.replaceReadingRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_success);
        }
    }

    @Override
    public void onReplaceReadingBookError(int taskKey, int error, String msg) {
        if (activity.replaceReadingRequestId == taskKey) {
            activity.replaceReadingRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_failed);
        }
    }

    @Override
    public void onAddBookShelfBook(int taskKey, int type) {
        if (activity.addShelfRequestId == taskKey) {
            activity.addShelfRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_success);
        }
    }

    @Override
    public void onAddBookShelfBookError(int taskKey, int type, int errorCode, String errorMsg) {
        if (activity.addShelfRequestId == taskKey) {
            activity.addShelfRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_failed);
        }
    }

    @Override
    public void onGetBookShelfBook(int taskKey, int type, BookShelf data, boolean needCache) {
        if (activity.shelfRequestId == taskKey) {
            if (data != null) {
                // The reading-shelf list is replaced with a fresh copy. When data is null, the old
                // list is kept, but the pending id is still cleared.
                activity.checkedBooks = new ArrayList<BookState>();
                List<BookState> books = data.getBooks();
                if (books != null) {
                    activity.checkedBooks.addAll(books);
                }
            }
            activity.shelfRequestId = -1;
        }
    }

    @Override
    public void onGetBookListItem(int taskKey, BookListPage2 data, boolean more) {
        if (activity.itemsRequestId == taskKey) {
            activity.bookListExtra = data;
            // more false means a first page: existing rows are cleared and the loading and reload
            // layouts are hidden. more true only stops the load-more footer.
            if (!more) {
                activity.books.clear();
                activity.loadingLayout.setVisibility(View.GONE);
                activity.reloadLayout.setVisibility(View.GONE);
            } else {
                activity.bookListView.stopLoading();
            }
            if (data != null) {
                // The total count from the page, not the number of rows loaded, goes into the
                // entity and the title.
                activity.booklistEntity.setItemCount(data.getTotalCount());
                activity.setTitleText(activity.booklistEntity.getName(), activity.booklistEntity.getItemCount());
                List<BLIWrapper> list = data.getBookListWrappers();
                if (list != null && list.size() > 0) {
                    for (BLIWrapper wrapper : list) {
                        // Each wrapper becomes a new BookState through toBookState with a null
                        // base.
                        activity.books.add(wrapper.getBookWrapper().getBook().toBookState((BookState) null));
                    }
                }
            }
            // Notified even when data is null, so a cleared first page is redrawn empty.
            activity.bookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetBookListItemError(int taskKey, int errorCode, String errorMsg, boolean more) {
        // A failed extra page only stops the footer; a failed first page swaps the loading layout
        // for the reload layout.
        if (more) {
            activity.bookListView.stopLoading();
        } else {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.reloadLayout.setVisibility(View.VISIBLE);
        }
        ToastUtils.show(activity, R.string.load_failed_none_network);
    }

    @Override
    public void onUpdateBookListSuccess(int taskKey, BLWrapper data) {
        if (activity.updateRequestId == taskKey) {
            // The success toast and the switch to public apply only to this screen's own update
            // request.
            ToastUtils.show(activity, R.string.booklist_book_public_succeed);
            activity.booklistEntity.setPrivacy(false);
        }
        if (data != null) {
            BLEntity entity = data.getBookList();
            // Any update to the same book list is applied, even one started elsewhere, as long as
            // the list id matches.
            if (entity != null && entity.getBookListId() == activity.booklistEntity.getBookListId()) {
                // The old count is read before booklistEntity is replaced, for the comparison
                // below.
                long previousCount = activity.booklistEntity.getItemCount();
                activity.booklistWrapper = data;
                activity.booklistEntity = entity;
                activity.setTitleText(activity.booklistEntity.getName(), activity.booklistEntity.getItemCount());
                // The items are fetched again only when the count changed; for example, 10 items
                // before and 12 after starts a new fetch whose id becomes itemsRequestId.
                if (entity.getItemCount() != previousCount) {
                    activity.itemsRequestId = DataRepository.getInstance().requestFetchBookList("" + activity.booklistEntity.getBookListId());
                }
            }
        }
    }

    @Override
    public void onUpdateBookListError(int taskKey, int errorCode, String message) {
        super.onUpdateBookListError(taskKey, errorCode, message);
        if (activity.updateRequestId == taskKey) {
            ToastUtils.show(activity, R.string.load_failed_none_network);
        }
    }

    @Override
    public void onDeleteBookListSuccess(int taskKey) {
        activity.finish();
    }

    @Override
    public void onDeleteBooksFromBookListSuccess(int taskKey) {
        // Only removals started through bookStateMap are handled; the mapped row is taken out of
        // the map and then out of books.
        if (activity.bookStateMap.containsKey(taskKey)) {
            BookState state = activity.bookStateMap.remove(taskKey);
            if (activity.books != null && activity.books.remove(state)) {
                activity.bookAdapter.notifyDataSetChanged();
                // The title count comes from the remaining rows; for example, removing one of 5
                // books shows 4.
                activity.tvTitleBelow.setText(String.format(activity.getString(R.string.book_shelf_edit_title), activity.books.size()));
            }
        }
    }

    @Override
    public void onDeleteBooksFromBookListError(int taskKey, int errorCode, String errorMsg) {
        if (activity.bookStateMap.containsKey(taskKey)) {
            // The mapping is dropped on failure so the map does not keep it, and the row stays in
            // the list.
            activity.bookStateMap.remove(taskKey);
        }
    }

    @Override
    public void onAddBooksToBookListSuccess(int taskKey) {
        // Any successful add fetches the whole list again instead of inserting rows locally.
        activity.itemsRequestId = DataRepository.getInstance().requestFetchBookList("" + activity.booklistEntity.getBookListId());
    }

    @Override
    public void onGetBookListDetailSuccess(int taskKey, BLWrapper data) {
        if (activity.detailRequestId == taskKey) {
            activity.detailRequestId = -1;
            activity.booklistWrapper = data;
            // When the wrapper is null, booklistEntity keeps its previous value, so the branch
            // below is chosen by whatever entity was already there.
            if (activity.booklistWrapper != null) {
                activity.booklistEntity = activity.booklistWrapper.getBookList();
            }
            if (activity.booklistEntity != null) {
                // The right-hand title action is hidden for private lists; loadBookCount then
                // continues the loading.
                activity.tvRight.setVisibility(activity.booklistEntity.isPrivacy() ? View.GONE : View.VISIBLE);
                activity.setTitleText(activity.booklistEntity.getName(), activity.booklistEntity.getItemCount());
                activity.loadBookCount();
            } else {
                ToastUtils.show(R.string.booklist_book_get_detail_error);
                activity.loadingLayout.setVisibility(View.GONE);
                activity.reloadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGetBookListDetailError(int taskKey, int errorCode, String errorMsg) {
        if (activity.detailRequestId == taskKey) {
            activity.detailRequestId = -1;
            ToastUtils.show(R.string.load_failed_none_network);
            activity.loadingLayout.setVisibility(View.GONE);
            activity.reloadLayout.setVisibility(View.VISIBLE);
        }
    }
}
