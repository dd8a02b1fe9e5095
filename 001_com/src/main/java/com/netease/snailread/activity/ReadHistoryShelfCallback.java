/*
 * Receives bookshelf responses for the read-history screen. Shelves loaded with version 1 are
 * shown and the loading view hidden; delete results count only when their id matches the
 * activity's requestId, so replies to other requests are ignored.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.util.ToastUtils;

class ReadHistoryShelfCallback extends ResponseCallback {

    final ReadHistoryActivity activity;

    ReadHistoryShelfCallback(ReadHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookShelfBook(int requestId, int version, BookShelf bookShelf, boolean isWriteBookShelf) {
        // Any other version is ignored, and the loading view stays as it is.
        if (version == 1) {
            activity.showBooks(bookShelf);

            // The shelf goes to showBooks even when null or empty; only that case also turns the
            // title action off.
            if (bookShelf == null || bookShelf.getBooks() == null || bookShelf.getBooks().size() == 0) {
                activity.updateTitleAction(false);
            }
            activity.hideLoading();
        }
    }

    @Override
    public void onDelBookShelfBook(int requestId, int code) {
        if (requestId == activity.requestId) {
            ToastUtils.showRes(R.string.book_shelf_clear_all_book_history_success);
            // On success the title count is reset to 0 and the title action disabled before the
            // history is marked cleared.
            activity.setTitleCount(0);
            activity.updateTitleAction(false);
            activity.markHistoryCleared();
        }
    }

    @Override
    public void onDelBookShelfBookError(int requestId, int code, int httpCode, String error) {
        if (requestId == activity.requestId) {
            ToastUtils.showRes(R.string.book_shelf_clear_all_book_history_fail);
        }
    }
}
