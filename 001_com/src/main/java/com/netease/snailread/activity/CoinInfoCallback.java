package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;

class CoinInfoCallback extends ResponseErrorHandler<Long> {

    final ExchangeBookActivity activity;

    CoinInfoCallback(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Long coins) {
        activity.coins = coins == null ? 0L : coins;
        activity.updateTitle();
    }

    @Override
    public void onError(ErrorInfo error) {
        super.onError(error);
        activity.coins = 0L;
        activity.updateTitle();
    }
}
