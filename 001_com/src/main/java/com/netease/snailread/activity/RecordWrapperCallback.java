/*
 * Builds a RecordWrapper from the recordWrapper object inside the response JSON. If that key is
 * missing, optJSONObject returns null and null is passed on.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.RecordWrapper;
import com.netease.netparse.response.ResponseEntity;

class RecordWrapperCallback extends SimpleCallback<ResponseEntity, RecordWrapper> {
    final ExchangeBookActivity activity;

    RecordWrapperCallback(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecordWrapper convert(ResponseEntity response) {
        return new RecordWrapper(response.getJson().optJSONObject("recordWrapper"));
    }
}
