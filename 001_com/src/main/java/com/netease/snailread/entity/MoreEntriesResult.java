/*
 * Parses a "load more" page whose element type is chosen by the caller: with type "Book" each
 * entry becomes a BookWrapper, and with any other type, null included, a ContentEntry.
 */
package com.netease.snailread.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MoreEntriesResult {
    private String nextUrl;
    private String type;
    private List<BookWrapper> bookEntries;
    private List<ContentEntry> contentEntries;

    public MoreEntriesResult(JSONObject json, String type) {
        this.type = type;
        if (json != null) {
            // With a null fallback, a missing "nextUrl" gives null rather than an empty string.
            nextUrl = json.optString("nextUrl", null);
            JSONArray jsonArray = json.optJSONArray("moreEntries");
            if (jsonArray != null) {
                // Only one of the two lists is filled. The book list has no getter, so for type
                // "Book" getContentEntries returns null, as it also does when "moreEntries" is
                // missing.
                if ("Book".equals(type)) {
                    bookEntries = new ArrayList<>();
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        bookEntries.add(new BookWrapper(jsonArray.optJSONObject(i)));
                    }
                } else {
                    contentEntries = new ArrayList<>();
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        contentEntries.add(new ContentEntry(jsonArray.optJSONObject(i)));
                    }
                }
            }
        }
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<ContentEntry> getContentEntries() {
        return contentEntries;
    }
}
