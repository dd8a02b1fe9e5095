/*
 * Copies bookId, type, updateTime and status from JSON into public fields. A null object or a
 * missing key leaves the value at 0.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class BookUpdateInfo {

    public long bookId;
    public int type;
    public long updateTime;
    public int status;

    public BookUpdateInfo(JSONObject json) {
        if (json != null) {
            bookId = json.optLong("bookId");
            type = json.optInt("type");
            updateTime = json.optLong("updateTime");
            status = json.optInt("status");
        }
    }

}
