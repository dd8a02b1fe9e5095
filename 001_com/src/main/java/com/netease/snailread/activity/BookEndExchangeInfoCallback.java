/*
 * Applies the exchange-status reply to BookEndActivity. The first two flags set exchanged and
 * canExchange. When exchange is then available, the entry label shows the cost converted from
 * hundredths.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.snailread.R;

class BookEndExchangeInfoCallback extends ResponseErrorHandler<Boolean[]> {
    final BookEndActivity activity;

    BookEndExchangeInfoCallback(BookEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Boolean[] response) {
        applyExchangeInfo(response);
    }

    public void applyExchangeInfo(Boolean[] array) {
        // A null array or one with fewer than two elements leaves the activity's flags and label
        // unchanged.
        if (array != null && array.length >= 2) {
            activity.exchanged = array[0];
            activity.canExchange = array[1];
            if (activity.isExchangeAvailable()) {
                // The cost is divided by 100 as a float; for example, costCoins 250 formats as
                // 2.5.
                activity.exchangeShellView.setText(String.format(activity.getResources().getString(R.string.book_end_exchange_entry_text_direct), activity.costCoins * 1.0f / 100f));
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
    }
}
