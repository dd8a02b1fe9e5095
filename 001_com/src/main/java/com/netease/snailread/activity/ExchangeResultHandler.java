/*
 * Applies the outcome of a book exchange to the exchange list screen. On success it shows the
 * cost, deducts the coins, drops the exchanged row and shows the result. On failure it picks a
 * message by error code.
 */
package com.netease.snailread.activity;

import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.RecordWrapper;
import com.netease.http.core2.ErrorInfo;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class ExchangeResultHandler extends ResponseErrorHandler<RecordWrapper> {
    final ExchangeBookActivity activity;
    final int position;

    ExchangeResultHandler(ExchangeBookActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(RecordWrapper data) {
        // useCoins is divided by 100 for display: 250 appears as 2.5 in the toast, while the full
        // 250 is deducted from activity.coins.
        float costFloat = (float) (data.record.useCoins) / 100f;
        ToastUtils.showMessage(String.format(activity.getString(R.string.activity_can_exchange_success), costFloat));
        activity.coins = activity.coins - data.record.useCoins;
        activity.updateTitle();
        // position must still index the exchanged book, so the list must not change between
        // confirming and this reply.
        activity.books.remove(position);
        activity.loadingMoreAdapter.notifyDataSetChanged();
        activity.checkEmpty();
        activity.showExchangeResult(data);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        // Codes -1400 to -1403 each have their own string; every other code falls back to the
        // network prompt.
        int message = R.string.no_network_connected_prompt;
        switch (errorInfo.code) {
            case -1403:
                message = R.string.activity_can_exchange_failed_1403;
                break;
            case -1402:
                message = R.string.activity_can_exchange_failed_1402;
                break;
            case -1401:
                message = R.string.activity_can_exchange_failed_1401;
                break;
            case -1400:
                message = R.string.activity_can_exchange_failed_1400;
                break;
        }
        ToastUtils.showResource(message);
    }
}
