/*
 * Converts a raw ResponseEntity into a RecordPage by passing its JSON to the RecordPage
 * constructor. The activity reference is stored but not read during conversion.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.RecordPage;
import com.netease.netparse.response.ResponseEntity;

class HadExchangedParser extends SimpleCallback<ResponseEntity, RecordPage> {

    final HadExchangedBookActivity activity;

    HadExchangedParser(HadExchangedBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecordPage convert(ResponseEntity data) {
        return new RecordPage(data.getJson());
    }
}
