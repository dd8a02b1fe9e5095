/*
 * Parses a raw response into ReadStatistics from its full JSON body; ReadStatisticsHandler
 * consumes that type to update the coin balance.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.netparse.response.ResponseEntity;

class ReadStatisticsCallback extends SimpleCallback<ResponseEntity, ReadStatistics> {
    final ExchangeBookActivity activity;

    ReadStatisticsCallback(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public ReadStatistics convert(ResponseEntity response) {
        return new ReadStatistics(response.getJson());
    }
}
