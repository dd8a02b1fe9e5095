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
                activity.needsReload = true;
                break;
        }
    }

    @Override
    public void onGetBookShelfBook(int requestId, int status, BookShelf bookShelf, boolean needLogin) {
        if (activity.topCount == requestId || activity.favoriteCount == requestId || activity.syncCount == requestId) {
            switch (status) {
                case 1:
                    int his = bookShelf != null && bookShelf.getBooks() != null ? bookShelf.getBooks().size() : 0;
                    activity.updateHistoryCount(his);
                    break;

                case 3:
                    activity.loadBooks(bookShelf);
                    break;

                default:
                    break;
            }
            if (activity.topCount == requestId) {
                activity.topCount = -1;
                if (!activity.hasSyncError) {
                    activity.unregisterDataSource();
                }
            } else if (activity.favoriteCount == requestId) {
                activity.favoriteCount = -1;
            } else if (activity.syncCount == requestId) {
                activity.syncCount = -1;
                activity.hideLoading();
            }
        }
    }

    @Override
    public void onGetBookShelfBookError(int requestId, int errorCode, int status, String errorMsg) {
        if (activity.topCount == requestId) {
            activity.topCount = -1;
        } else if (activity.favoriteCount == requestId) {
            activity.favoriteCount = -1;
        }
    }

    @Override
    public void onAddBookShelfBook(int requestId, int action) {
        if (activity.setTopResult == requestId) {
            activity.setTopResult = -1;
            ToastUtils.show(R.string.activity_book_shelf_arrange_list_settop_done);
            activity.refreshBooks(false);
            if (activity.arrangeMode) {
                activity.showContent();
            }
        }
    }

    @Override
    public void onAddBookShelfBookError(int requestId, int action, int errorCode, String errorMsg) {
        if (activity.setTopResult == requestId) {
            activity.setTopResult = -1;
        }
    }

    @Override
    public void onDelBookShelfBook(int requestId, int action) {
        if (activity.deleteResult == requestId) {
            activity.deleteResult = -1;
            ToastUtils.show(R.string.activity_book_shelf_arrange_list_delete_done);
            activity.refreshBooks(true);
            if (activity.arrangeMode) {
                activity.handler.postDelayed(new BookShelfDeleteRunnable(this), 500);
            }

        }
    }

    @Override
    public void onDelBookShelfBookError(int requestId, int action, int errorCode, String errorMsg) {
        if (activity.deleteResult == requestId) {
            activity.deleteResult = -1;
        }
    }

    @Override
    public void onSynBookShelfBook(int requestId, ShelfSyncResult nextUrl) {
        if (activity.pendingUploadCount == requestId) {
            activity.pendingUploadCount = -1;
            if (nextUrl == null || nextUrl.getNextUrl() == null) {
                activity.hasSyncError = true;
                activity.syncCount = DataRepository.getInstance().requestShelf(3);
            } else {
                activity.pendingUploadCount = DataRepository.getInstance().requestShelfUrl(nextUrl.getNextUrl());
            }
        }
    }

    @Override
    public void onSynBookShelfBookError(int requestId, int errorCode, String errorMsg) {
        if (activity.pendingUploadCount == requestId) {
            activity.pendingUploadCount = -1;
            activity.hideLoading();
        }
    }

    @Override
    public void onUploadBookShelfBook(int requestId, boolean isUser) {
        if (!isUser && activity.pendingSyncCount == requestId) {
            activity.pendingSyncCount = -1;
            activity.pendingUploadCount = BookStateCache.getInstance().getCount();
        }
    }

    @Override
    public void onUploadBookShelfBookError(int requestId, boolean isUser, int errorCode, String errorMsg) {
        if (!isUser && activity.pendingSyncCount == requestId) {
            activity.pendingSyncCount = -1;
            activity.hideLoading();
        }
    }
}
