/*
 * Parses a "load more" page of books: the next page URL and one BookWrapper built from each
 * element of "moreEntries".
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookMoreResult {
    private String nextUrl;
    private List<BookWrapper> bookWrappers;

    public BookMoreResult(JSONObject json) {
        if (json != null) {
            this.nextUrl = JsonUtils.getString(json, "nextUrl");
            JSONArray jsonArray = json.optJSONArray("moreEntries");
            // The list is created only when "moreEntries" exists, so getBookWrappers returns null,
            // not an empty list, when the key is absent or the JSON is null.
            if (jsonArray != null) {
                bookWrappers = new ArrayList<>();
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    bookWrappers.add(new BookWrapper(jsonArray.optJSONObject(i)));
                }
            }
        }
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<BookWrapper> getBookWrappers() {
        return bookWrappers;
    }
}
