/*
 * Receives catalog replies for SelectPaperBookCatalogActivity and replaces its catalog list when
 * the reply matches the pending request id.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookCatalog;

class BookCatalogCallback2 extends ResponseCallback {
    BookCatalogCallback2(SelectPaperBookCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookCatalog(int taskId, BookCatalog catalog) {
        if (activity.catalogRequestId == taskId) {
            // Resetting to -1 makes a repeated reply carrying the same task id fail the check
            // above.
            activity.catalogRequestId = -1;
            // A null catalog leaves the old items and the adapter untouched.
            if (catalog != null) {
                activity.catalogItems.clear();
                activity.catalogItems.addAll(catalog.getCatalogItems());
                activity.catalogAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetBookCatalogError(int taskId, int errorCode, String message) {
        if (activity.catalogRequestId == taskId) {
            activity.catalogRequestId = -1;
        }
    }

    final SelectPaperBookCatalogActivity activity;
}
