/*
 * Deletes the stored catalog and the hidden cache directory of the parent listener's book on a
 * background thread. Any exception is swallowed, so the task always finishes without reporting an
 * error.
 */
package com.netease.snailread.fragment;

import android.os.AsyncTask;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.book.var.BookFacade;

class AddToShelfTask extends AsyncTask<Void, Void, Void> {
    final BookItemActionListener parent;

    AddToShelfTask(BookItemActionListener parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            BookFacade.deleteCatalog(parent.state.bookId);
            CacheManager.deleteHiddenBookDir(parent.state.bookId);
        } catch (Exception ignored) {
        }
        return null;
    }
}
