package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.RecordWrapper;
import com.netease.netparse.response.ResponseEntity;

/** the read record that the exchange created */
class ExchangeResultConverter extends SimpleCallback<ResponseEntity, RecordWrapper> {

    final ExchangeBookActivity activity;

    ExchangeResultConverter(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecordWrapper convert(ResponseEntity data) {
        return new RecordWrapper(data.getJson());
    }
}
