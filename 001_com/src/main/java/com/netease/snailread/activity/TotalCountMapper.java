/*
 * Converts a count response into an Integer: a successful entity gives its JSON "totalCount", and
 * a null or failed entity gives 0.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.Converter2;
import com.netease.netparse.response.ResponseEntity;

import org.json.JSONObject;

class TotalCountMapper implements Converter2<ResponseEntity, Integer> {
    final ReadBookNewActivity activity;

    TotalCountMapper(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer convert(ResponseEntity entity) {
        if (null != entity && entity.isSuccess()) {
            JSONObject json = entity.getJson();
            // optInt returns 0 when the key is missing or not a number, so those cases also read
            // as a count of 0.
            return json.optInt("totalCount");
        }
        return 0;
    }
}
