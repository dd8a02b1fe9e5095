/*
 * Reads a total count and a list of book wrappers from one JSON page. The list is empty, not null,
 * when the "bookWrappers" array is missing. When the object itself is null, the list stays null
 * and the count stays 0.
 */
package com.netease.snailread.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookWrapperList {

    private int totalCount;
    private List<BookWrapper> bookWrappers;

    public BookWrapperList(JSONObject json) {
        if (json != null) {
            totalCount = json.optInt("totalCount");
            bookWrappers = new ArrayList<>();
            JSONArray jsonArr = json.optJSONArray("bookWrappers");
            for (int i = 0; jsonArr != null && i < jsonArr.length(); ++i) {
                // optJSONObject gives null for a non-object element, and that null is still passed
                // to BookWrapper, so the list length always equals the array length.
                bookWrappers.add(new BookWrapper(jsonArr.optJSONObject(i)));
            }
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<BookWrapper> getBookWrappers() {
        return bookWrappers;
    }

}
