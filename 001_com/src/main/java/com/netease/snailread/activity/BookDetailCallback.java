/*
 * Applies network responses to the book detail screen: book info, reader count, shelf add and
 * remove, and move-to-reading results. Most handlers compare the tag with the matching request id
 * stored on the activity and reset that id to -1 once handled, so a response with any other tag
 * changes nothing. The reader count is fetched from the server, then adjusted locally: plus one
 * when the book is added or moved to reading, minus one when it is removed. refreshReaderCountText
 * redraws it after each change. Book info success hands the wrapper to bindBookWrapper, while
 * failure shows a toast and the load-failed layout.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;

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

    BookDetailCallback(BookDetailActivity bookDetailActivity) {
        super();
        activity = bookDetailActivity;
    }

    @Override
    public void onGetBookReaderCount(int tag, String bookId, Map<Integer, Integer> result) {
        if (activity.readerCountRequestId == tag) {
            activity.readerCountRequestId = -1;
            // The count is read from the map entry keyed 3. A null map, or one without that key,
            // leaves the reader count view hidden or as it was.
            if (result != null && result.containsKey(Integer.valueOf(3))) {
                activity.readerCount = result.get(Integer.valueOf(3)).intValue();
                activity.readerCountView.setVisibility(View.VISIBLE);
                activity.readerCountView.setText(String.format(activity.getString(R.string.book_recommend_reader_count), new Object[]{
                        JsonUtils.formatCount(activity.readerCount)
                }));
                // observeLayout is also called by the error handler below, so it runs whether or
                // not the count arrives.
                activity.observeLayout();
            }
            return;
        }
    }

    @Override
    public void onSynBookShelfBook(int tag, ShelfSyncResult result) {
        // Every shelf sync result refreshes the add-to-reading button, whatever its tag.
        activity.refreshAddReadButton();
    }

    @Override
    public void onReplaceReadingBookSuccess(int tag) {
        if (activity.statusRequestId == tag) {
            activity.statusRequestId = -1;
            // The count is changed locally rather than fetched again; for example, 120 readers
            // becomes 121 and the text is redrawn.
            activity.readerCount = activity.readerCount + 1;
            activity.refreshReaderCountText();
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_success);
        }
    }

    @Override
    public void onReplaceReadingBookError(int tag, int statusCode, String msg) {
        if (activity.statusRequestId == tag) {
            activity.statusRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_failed);
        }
    }

    @Override
    public void onGetBookReaderCountError(int tag, int statusCode, String msg) {
        if (activity.readerCountRequestId == tag) {
            activity.readerCountRequestId = -1;
            activity.observeLayout();
            return;
        }
    }

    @Override
    public void onAddBookShelfBook(int tag, int type) {
        if (activity.addReadRequestId == tag) {
            activity.addReadRequestId = -1;
            activity.readerCount = activity.readerCount + 1;
            activity.refreshReaderCountText();
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_success);
        }
    }

    @Override
    public void onAddBookShelfBookError(int tag, int type, int statusCode, String msg) {
        if (activity.addReadRequestId == tag) {
            activity.addReadRequestId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_failed);
        }
    }

    @Override
    public void onDelBookShelfBook(int tag, int type) {
        if (activity.removeReadRequestId == tag) {
            activity.removeReadRequestId = -1;
            // Removal lowers the local count by one, mirroring the increments in the add and
            // move-to-reading handlers.
            activity.readerCount = activity.readerCount - 1;
            activity.refreshReaderCountText();
        }
    }

    @Override
    public void onDelBookShelfBookError(int tag, int type, int statusCode, String msg) {
        if (activity.removeReadRequestId == tag)
            activity.removeReadRequestId = -1;
    }

    @Override
    public void onGetBookInfo(int tag, BookWrapper bookWrapper) {
        if (tag != activity.bookRequestId)
            return;

        activity.bookRequestId = -1;
        // finishPendingLoad runs before the null check. A null wrapper therefore still completes
        // the pending load, but the previous content and the failed layout stay as they were.
        activity.finishPendingLoad();
        if (bookWrapper == null)
            return;

        activity.loadFailedLayout.setVisibility(View.GONE);
        activity.bookWrapper = bookWrapper;
        activity.bindBookWrapper();
    }

    @Override
    public void onGetBookInfoError(int tag, int statusCode, String msg) {
        if (tag != activity.bookRequestId)
            return;

        activity.bookRequestId = -1;
        // On error pendingLoads is zeroed outright, whereas success goes through
        // finishPendingLoad.
        activity.pendingLoads = 0;
        // Status 400 shows its toast and closes the screen. Otherwise the server's message is
        // preferred; when it is empty, the toast depends on whether the network is connected.
        if (statusCode == 400) {
            ToastUtils.show(activity, R.string.get_book_info_error_by_not_exist);
            activity.finish();
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            if (NetworkUtil.isNetworkConnected(activity))
                ToastUtils.show(activity, R.string.get_book_info_error_by_unknown);
            else
                ToastUtils.show(activity, R.string.load_failed_none_network);
        } else {
            ToastUtils.show(activity, msg);
        }
        // The failed layout takes the place of the loading layout, and the layout is observed
        // again as in the reader-count paths.
        activity.loadFailedLayout.setVisibility(View.VISIBLE);
        activity.loadingLayout.setVisibility(View.GONE);
        activity.observeLayout();
    }

    @Override
    public void onGetBookRelatedReviewsError(int tag, int statusCode, String msg) {
        // Review and guess-like failures only clear their request id; nothing is shown to the
        // user.
        if (activity.reviewsRequestId == tag) {
            activity.reviewsRequestId = -1;
            return;
        }
    }

    @Override
    public void onGetBookGuessLikeError(int tag, int statusCode, String msg) {
        if (activity.guessLikeRequestId == tag) {
            activity.guessLikeRequestId = -1;
            return;
        }
    }
}
