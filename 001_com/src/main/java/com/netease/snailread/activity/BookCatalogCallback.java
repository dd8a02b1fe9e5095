/*
 * Handles the catalog and quick-view responses for BookCatalogActivity. A catalog result replaces
 * catalogItems and redraws the adapter. A quick-view result opens the reader at the entry stored
 * in currentTag and closes the catalog. loadTaskId and quickViewTaskId identify the responses that
 * are accepted.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookCatalog;
import com.netease.snailread.util.ToastUtils;

class BookCatalogCallback extends ResponseCallback {
    final BookCatalogActivity activity;

    BookCatalogCallback(BookCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookCatalog(int reqNo, BookCatalog bookCatalog) {
        // The loading and reload views are hidden before the id check, so even an outdated
        // response hides them.
        activity.loadingLayout.setVisibility(View.GONE);
        activity.reloadView.setVisibility(View.GONE);
        if (activity.loadTaskId != reqNo) {
            return;
        }
        // A null catalog keeps the items already shown; otherwise the list is fully replaced.
        if (null != bookCatalog) {
            activity.catalogItems.clear();
            activity.catalogItems.addAll(bookCatalog.getCatalogItems());
            activity.catalogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetBookCatalogError(int reqNo, int errorCode, String errorMessage) {
        // Errors are not checked against loadTaskId; each one shows the reload view, whose click
        // handler asks for the catalog again.
        ToastUtils.showToast(R.string.load_failed_none_network);
        activity.loadingLayout.setVisibility(View.GONE);
        activity.reloadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onQuickViewReady(int reqNo, final String toFile) {
        if (reqNo != activity.quickViewTaskId) {
            return;
        }
        // Clearing the id means a repeated ready message for this request is ignored.
        activity.quickViewTaskId = -1;
        final BookState state = BookFacade.getLocalState(activity.bookState.bookId);
        if (state != null) {
            // The mime type is set on the local state before it is wrapped in a BookEntry for the
            // reader.
            state.mime = "application/prisbookcontainer";
            ReadBookNewActivity.startReadingAt(activity, new BookEntry(state), activity.currentTag);
            // The tag is cleared after it is passed to the reader, and the catalog screen then
            // finishes.
            activity.currentTag = null;
            activity.finish();
        }
    }

    @Override
    public void onQuickViewError(int reqNo, int errorCode, String errorMessage) {
        if (reqNo != activity.quickViewTaskId) {
            return;
        }
        activity.quickViewTaskId = -1;
        activity.currentTag = null;
        // When the server gives no message, a built-in error string is shown instead.
        if (TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showToast(R.string.book_quick_view_error);
        } else {
            ToastUtils.showToast(errorMessage);
        }
    }
}
