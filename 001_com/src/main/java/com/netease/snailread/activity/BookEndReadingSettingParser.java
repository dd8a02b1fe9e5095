/*
 * Converts a raw response into ReadStatistics by passing its JSON to the ReadStatistics
 * constructor, the type BookEndReadingSettingCallback casts to in onSuccess.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.netparse.response.ResponseEntity;

class BookEndReadingSettingParser extends SimpleCallback<ResponseEntity, ReadStatistics> {
    final BookEndActivity activity;

    BookEndReadingSettingParser(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public ReadStatistics convert(ResponseEntity response) {
        return new ReadStatistics(response.getJson());
    }
}
