/*
 * Pairs a reading record with its book, both parsed from one JSON object.
 */
package com.netease.net.entity.records;

import com.netease.snailread.entity.BookInfoEntity;

import org.json.JSONObject;

public class RecordWrapper {

    public ReadRecord record;

    public BookInfoEntity book;

    public RecordWrapper(){}

    public RecordWrapper(JSONObject json){
        if(json != null){
            // A record object is always created, since ReadRecord accepts null and leaves every
            // field 0.
            record = new ReadRecord(json.optJSONObject("record"));
            book = BookInfoEntity.fromJson(json.optJSONObject("book"));
        }
    }

}
