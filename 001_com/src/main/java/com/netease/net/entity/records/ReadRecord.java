/*
 * Holds one reading record parsed from JSON; any missing key, or a null json, leaves its field at
 * 0.
 */
package com.netease.net.entity.records;

import org.json.JSONObject;

public class ReadRecord {

    public long userId;

    public long bookId;

    public long useCoins;

    public long createTime;

    public ReadRecord(JSONObject json){
        if(json != null){
            userId = json.optLong("userId");
            bookId = json.optLong("bookId");
            useCoins = json.optLong("useCoins");
            createTime = json.optLong("createTime");
        }
    }
}
