/*
 * Receives network results for the book shelf screen and matches each one against the request ids
 * the activity holds, so only replies to the activity's own requests are acted on. Each matched
 * reply resets its id to -1, marking that request finished. A reply to the shelf request leads,
 * while synced is false, to a sync that follows next URLs page by page and then reloads the shelf.
 * An upload with isUser false also starts a sync. Set-top and delete successes show a toast,
 * refresh the books and leave arrange mode.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.ShelfSyncResult;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.ToastUtils;

class BookShelfNetworkReceiver extends ResponseCallback {
    final BookShelfActivity activity;

    BookShelfNetworkReceiver(BookShelfActivity owner) {
        activity = owner;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        switch (payload.getType()) {
            case 205:
                // Type 205 only sets needsReload; no request is made here.
                activity.needsReload = true;
                break;
        }
    }

    @Override
    public void onGetBookShelfBook(int requestId, int status, BookShelf bookShelf, boolean needLogin) {
        // Three requests share this callback, so a reply is accepted only when its id matches one
        // of them.
        if (activity.shelfRequestId == requestId || activity.historyRequestId == requestId || activity.reloadRequestId == requestId) {
            switch (status) {
                // A status 1 reply only supplies a count, 0 when the shelf or its list is null,
                // for updateHistoryCount; status 3 loads its books; other statuses change no view.
                case 1:
                    int historyCount = bookShelf != null && bookShelf.getBooks() != null ? bookShelf.getBooks().size() : 0;
                    activity.updateHistoryCount(historyCount);
                    break;

                case 3:
                    activity.loadBooks(bookShelf);
                    break;

                default:
                    break;
            }
            // Only the shelf request leads on to syncShelf, and only while synced is false; the
            // reload that ends a sync hides the loading view instead.
            if (activity.shelfRequestId == requestId) {
                activity.shelfRequestId = -1;
                if (!activity.synced) {
                    activity.syncShelf();
                }
            } else if (activity.historyRequestId == requestId) {
                activity.historyRequestId = -1;
            } else if (activity.reloadRequestId == requestId) {
                activity.reloadRequestId = -1;
                activity.hideLoading();
            }
        }
    }

    @Override
    public void onGetBookShelfBookError(int requestId, int errorCode, int status, String errorMsg) {
        // Errors clear the matching id and show nothing; only the reload request also hides the
        // loading view.
        if (activity.shelfRequestId == requestId) {
            activity.shelfRequestId = -1;
        } else if (activity.historyRequestId == requestId) {
            activity.historyRequestId = -1;
        } else if (activity.reloadRequestId == requestId) {
            activity.reloadRequestId = -1;
            activity.hideLoading();
        }
    }

    @Override
    public void onAddBookShelfBook(int requestId, int action) {
        if (activity.setTopRequestId == requestId) {
            activity.setTopRequestId = -1;
            ToastUtils.show(R.string.activity_book_shelf_arrange_list_settop_done);
            activity.refreshBooks(false);
            // After set-top, arrange mode is left at once; after a delete it is left with a delay.
            if (activity.arrangeMode) {
                activity.toggleArrangeMode();
            }
        }
    }

    @Override
    public void onAddBookShelfBookError(int requestId, int action, int errorCode, String errorMsg) {
        if (activity.setTopRequestId == requestId) {
            activity.setTopRequestId = -1;
        }
    }

    @Override
    public void onDelBookShelfBook(int requestId, int action) {
        if (activity.deleteRequestId == requestId) {
            activity.deleteRequestId = -1;
            ToastUtils.show(R.string.activity_book_shelf_arrange_list_delete_done);
            activity.refreshBooks(true);
            if (activity.arrangeMode) {
                // BookShelfDeleteRunnable toggles arrange mode and updates the empty view 500 ms
                // later on the activity's handler.
                activity.handler.postDelayed(new BookShelfDeleteRunnable(this), 500);
            }

        }
    }

    @Override
    public void onDelBookShelfBookError(int requestId, int action, int errorCode, String errorMsg) {
        if (activity.deleteRequestId == requestId) {
            activity.deleteRequestId = -1;
        }
    }

    @Override
    public void onSynBookShelfBook(int requestId, ShelfSyncResult result) {
        if (activity.syncRequestId == requestId) {
            activity.syncRequestId = -1;
            // Sync is paged: a non-null next URL fetches the next page under a new syncRequestId,
            // while a null result or next URL sets synced and reloads through requestShelf(3).
            // Example: with two pages, the first reply has a next URL and the second has none, so
            // two sync replies lead to one reload.
            if (result == null || result.getNextUrl() == null) {
                activity.synced = true;
                activity.reloadRequestId = DataRepository.getInstance().requestShelf(3);
            } else {
                activity.syncRequestId = DataRepository.getInstance().requestShelfUrl(result.getNextUrl());
            }
        }
    }

    @Override
    public void onSynBookShelfBookError(int requestId, int errorCode, String errorMsg) {
        // A failed page ends the sync without setting synced, so a later reply to the shelf
        // request starts syncing again.
        if (activity.syncRequestId == requestId) {
            activity.syncRequestId = -1;
            activity.hideLoading();
        }
    }

    @Override
    public void onUploadBookShelfBook(int requestId, boolean isUser) {
        // Replies for uploads with isUser true are ignored here; a matching non-user upload leads
        // into a shelf sync through BookStateCache.
        if (!isUser && activity.uploadRequestId == requestId) {
            activity.uploadRequestId = -1;
            activity.syncRequestId = BookStateCache.getInstance().requestShelfSync();
        }
    }

    @Override
    public void onUploadBookShelfBookError(int requestId, boolean isUser, int errorCode, String errorMsg) {
        if (!isUser && activity.uploadRequestId == requestId) {
            activity.uploadRequestId = -1;
            activity.hideLoading();
        }
    }
}
