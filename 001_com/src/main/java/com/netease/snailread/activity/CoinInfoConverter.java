package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.netparse.response.ResponseEntity;

/** the user's coins (in cents) from the coin info answer */
class CoinInfoConverter extends SimpleCallback<ResponseEntity, Long> {

    final ExchangeBookActivity activity;

    CoinInfoConverter(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public Long convert(ResponseEntity data) {
        return data.getJson() == null ? 0L : data.getJson().optLong("coin");
    }
}
