/*
 * Receives the result of the book-end exchange request. On success it shows a toast, reloads
 * related reviews and resets the entry label, but only while the activity is not finishing. On
 * error it passes the code and data to CommentErrorHandler.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.netparse.response.ResponseEntity;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.CommentErrorHandler;

class BookEndExchangeCallback extends ResponseErrorHandler {
    final BookEndActivity activity;

    BookEndExchangeCallback(BookEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Object errorInfo) {
        // Untyped bridge: casts to ErrorInfo and forwards to the typed overload, so a payload of
        // another type throws ClassCastException.
        onError((ErrorInfo) errorInfo);
    }

    @Override
    public void onSuccess(Object response) {
        onExchangeSuccess((ResponseEntity) response);
    }

    public void onExchangeSuccess(ResponseEntity response) {
        // Skipped when the activity is finishing, so no toast or view update reaches a screen that
        // is closing.
        if (!activity.isFinishing()) {
            ToastUtils.show(R.string.exchange_hint_success);
            activity.loadRelatedReviews();
            if (activity.exchangeShellView != null) {
                activity.exchangeShellView.setText(R.string.book_end_exchange_entry_text_def);
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        // The base handler runs first; errorInfo.data is then cast to String, so a non-String
        // payload throws here.
        CommentErrorHandler.showExchangeError(activity, errorInfo.code, (String) errorInfo.data, "BookEndActivity");
    }
}
