/*
 * Parses a page of a book's readers into a list of UserInfo, together with a total count and the
 * next page URL; the label is never read from JSON and is set only through setLabel.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookReaders {
    private String label;
    private int totalCount;
    private String nextUrl;
    private List<UserInfo> readers;

    public BookReaders(JSONObject json) {
        if (json != null) {
            totalCount = json.optInt("totalCount");
            nextUrl = JsonUtils.getString(json, "nextUrl");
            JSONArray jsonArray = json.optJSONArray("readers");
            if (jsonArray != null) {
                readers = new ArrayList<>();
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject userWrapperJson = jsonArray.optJSONObject(i);
                    // Each element must be a JSON object, since its optJSONObject result is
                    // dereferenced; a freshly constructed wrapper is never null, so the check
                    // below always passes.
                    UserWrapper userWrapper = new UserWrapper(userWrapperJson.optJSONObject("userWrapper"));
                    if (userWrapper != null) {
                        readers.add(userWrapper.getUser());
                    }
                }
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
