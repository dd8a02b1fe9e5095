/*
 * Turns a tap on a catalog entry into a quick-view request for the book, storing the tapped entry
 * in currentTag so BookCatalogCallback can open the reader at it when the request finishes.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.callback.DataRepository;

class BookCatalogItemClickListener implements AdapterView.OnItemClickListener {
    final BookCatalogActivity activity;

    BookCatalogItemClickListener(BookCatalogActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookCatalog tag = (BookCatalog) activity.catalogAdapter.getItem(position);
        // Without a book state, or when isTypeOne is true, the tap does nothing.
        if (activity.bookState == null || activity.bookState.isTypeOne()) {
            return;
        }
        // Signed-out users are sent to login with request code 0, and the tap is not retried
        // afterwards.
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(activity, 0);
            return;
        }
        if (tag != null) {
            activity.currentTag = tag;
            // The returned id is kept so BookCatalogCallback accepts only this quick-view
            // response.
            activity.quickViewTaskId = DataRepository.getInstance().requestQuickView(activity.bookState.bookId, false);
        }
    }
}
