/*
 * Handles server replies for BookCatalogFragment: the chapter catalog, book info that sets
 * isPaper, and the quick-view download started by a chapter click. Every catalog reply and error
 * first hides the loading view, whatever its id. The catalog fills the adapter only when its id
 * matches pendingTaskId, and an error shows the reload view. Quick-view replies are matched
 * against quickViewRequestId, which is reset to -1, and they consume the chapter held in
 * bookModel.
 */
package com.netease.snailread.fragment;

import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.BookCatalog;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

class BookCatalogEventListener extends ResponseCallback {

    final BookCatalogFragment bookCatalogFragment;
    BookCatalogEventListener(BookCatalogFragment bookCatalogFragment) {
        this.bookCatalogFragment = bookCatalogFragment;
    }

    @Override
    public void onGetBookCatalog(int requestId, BookCatalog catalog) {
        bookCatalogFragment.loadingView.setVisibility(View.GONE);
        bookCatalogFragment.reloadView.setVisibility(View.GONE);

        if (bookCatalogFragment.pendingTaskId == requestId) {
            if (catalog == null) {
                return;
            }
            bookCatalogFragment.catalogAdapter.setCatalog(catalog.getCatalogItems());

            // The adapter is attached here only when the list already has top padding; otherwise
            // only the adapter's data is updated.
            if (bookCatalogFragment.catalogRecyclerView.getPaddingTop() > 0) {
                bookCatalogFragment.catalogRecyclerView.setAdapter(bookCatalogFragment.catalogAdapter);
            }
        }
    }

    @Override
    public void onGetBookInfo(int requestId, BookWrapper bookWrapper) {
        if (bookWrapper != null && bookWrapper.getBookInfo() != null) {
            BookInfoEntity bookInfo = bookWrapper.getBookInfo();
            // Book info is applied only for the book this fragment shows; isPaper then decides
            // whether BookCatalogItemListener reacts to chapter taps.
            if (bookCatalogFragment.bookId.equals(bookInfo.bookId)) {
                bookCatalogFragment.isPaper = bookInfo.isTypeOne();
            }
        }
    }

    @Override
    public void onGetBookCatalogError(int requestId, int errorCode, String errorMessage) {
        bookCatalogFragment.loadingView.setVisibility(View.GONE);
        bookCatalogFragment.reloadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onQuickViewReady(int requestId, String realPath) {
        if (requestId == bookCatalogFragment.quickViewRequestId) {
            bookCatalogFragment.quickViewRequestId = -1;
            BookState bookState = BookFacade.getLocalState(bookCatalogFragment.bookId);
            // If no local state exists, no reader opens and bookModel is kept.
            if (bookState != null) {
                // The local state's mime is set to this container type before the reader is opened
                // at the chapter held in bookModel.
                bookState.mime = "application/prisbookcontainer";
                ReadBookNewActivity.startReadingAt(bookCatalogFragment.getContext(), new BookEntry(bookState), bookCatalogFragment.bookModel);
                bookCatalogFragment.bookModel = null;
            }
        }
    }

    @Override
    public void onQuickViewError(int requestId, int errorCode, String errorMessage) {
        if (requestId == bookCatalogFragment.quickViewRequestId) {
            bookCatalogFragment.quickViewRequestId = -1;
            bookCatalogFragment.bookModel = null;
            // An empty or missing server message falls back to the app's quick-view error string.
            if (TextUtils.isEmpty(errorMessage)) {
                ToastUtils.showToast(R.string.book_quick_view_error);
            } else {
                ToastUtils.showToast(errorMessage);
            }
        }
    }
}
