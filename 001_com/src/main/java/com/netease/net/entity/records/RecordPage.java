/*
 * Parses one page of reading records: the next-page URL, the total count, and a RecordWrapper per
 * array element.
 */
package com.netease.net.entity.records;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RecordPage {

    public String nextUrl;

    public int totalCount;

    public List<RecordWrapper> recordWrappers;

    public RecordPage(JSONObject json){
        if(json != null){
            nextUrl = json.optString("nextUrl");
            totalCount = json.optInt("totalCount");
            JSONArray jsonArray = json.optJSONArray("recordWrappers");
            // The list is created even without a "recordWrappers" array, so a non-null json always
            // yields a non-null, possibly empty, list.
            recordWrappers = new ArrayList<>();
            if(jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++) {
                    recordWrappers.add(new RecordWrapper(jsonArray.optJSONObject(i)));
                }
            }
        }
    }
}
