package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.ShelfSyncResult;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

import java.util.Map;

class BookDetailCallback extends ResponseCallback {
    final BookDetailActivity activity;

    BookDetailCallback(BookDetailActivity bookdetailactivity) {
        super();
        activity = bookdetailactivity;
    }

    @Override
    public void onGetBookReaderCount(int i, String s, Map<Integer, Integer> map) {
        if (activity.readerCountRequestId == i) {
            activity.readerCountRequestId = -1;
            if (map != null && map.containsKey(Integer.valueOf(3))) {
                i = map.get(Integer.valueOf(3)).intValue();
                activity.readerCount = i;
                activity.readerCountView.setVisibility(0);
                activity.readerCountView.setText(String.format(activity.getString(R.string.book_recommend_reader_count), new Object[]{
                        JsonUtils.formatCount(i)
                }));
                activity.observeLayout();
            }
            return;
        }
    }

    @Override
    public void onSynBookShelfBook(int i, ShelfSyncResult shelfsyncresult) {
        activity.refreshAddReadButton();
    }

    @Override
    public void onReplaceReadingBookSuccess(int i) {
        if (activity.statusRequestId == i) {
            activity.statusRequestId = -1;
            activity.readerCount = activity.readerCount + 1;
            activity.refreshReaderCountText();
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_success);
        }
    }

    @Override
    public void onReplaceReadingBookError(int i, int j, String s) {
        if (activity.statusRequestId == i) {
            activity.statusRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_failed);
        }
    }

    @Override
    public void onGetBookReaderCountError(int i, int j, String s) {
        if (activity.readerCountRequestId == i) {
            activity.readerCountRequestId = -1;
            activity.observeLayout();
            return;
        }
    }

    @Override
    public void onAddBookShelfBook(int i, int j) {
        if (activity.addReadRequestId == i) {
            activity.addReadRequestId = -1;
            activity.readerCount = activity.readerCount + 1;
            activity.refreshReaderCountText();
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_success);
        }
    }

    @Override
    public void onAddBookShelfBookError(int i, int j, int k, String s) {
        if (activity.addReadRequestId == i) {
            activity.addReadRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_failed);
        }
    }

    @Override
    public void onDelBookShelfBook(int i, int j) {
        if (activity.removeReadRequestId == i) {
            activity.removeReadRequestId = -1;
            activity.readerCount = activity.readerCount - 1;
            activity.refreshReaderCountText();
        }
    }

    @Override
    public void onDelBookShelfBookError(int i, int j, int k, String s) {
        if (activity.removeReadRequestId == i)
            activity.removeReadRequestId = -1;
    }

    @Override
    public void onGetBookInfo(int i, BookWrapper bookwrapper) {
        if (i != activity.bookRequestId)
            return;

        activity.bookRequestId = -1;
        activity.captureScreenshot();
        if (bookwrapper == null)
            return;

        activity.loadFailedLayout.setVisibility(8);
        activity.bookWrapper = bookwrapper;
        activity.bindBookWrapper();
    }

    @Override
    public void onGetBookInfoError(int i, int j, String s) {
        if (i != activity.bookRequestId)
            return;

        activity.bookRequestId = -1;
        activity.pendingLoads = 0;
        if (j == 400) {
            ToastUtils.show(activity, R.string.get_book_info_error_by_not_exist);
            activity.finish();
            return;
        }
        if (TextUtils.isEmpty(s)) {
            if (NetworkUtil.isNetworkConnected(activity))
                ToastUtils.show(activity, R.string.get_book_info_error_by_unknown);
            else
                ToastUtils.show(activity, R.string.load_failed_none_network);
        } else {
            ToastUtils.show(activity, s);
        }
        activity.loadFailedLayout.setVisibility(0);
        activity.loadingLayout.setVisibility(8);
        activity.observeLayout();
    }

    @Override
    public void onGetBookRelatedReviewsError(int i, int j, String s) {
        if (activity.noteRequestId == i) {
            activity.noteRequestId = -1;
            return;
        }
    }

    @Override
    public void onGetBookGuessLikeError(int i, int j, String s) {
        if (activity.syncRequestId == i) {
            activity.syncRequestId = -1;
            return;
        }
    }
}
