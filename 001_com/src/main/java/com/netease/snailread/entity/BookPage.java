/*
 * One page of a book listing: a URL for the next page plus the book wrappers parsed from the
 * page's JSON.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookPage {
    private String nextUrl;
    private List<BookWrapper> bookWrappers;

    /**
     * Leaves both nextUrl and bookWrappers null.
     */
    public BookPage() {

    }

    public BookPage(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.nextUrl = JsonUtils.getString(jsonObject, "nextUrl");
            JSONArray jsonArray = jsonObject.optJSONArray("bookWrappers");
            // The list exists whenever bookWrappers is a JSON array, so an empty array gives an
            // empty list rather than null. A non-object element reaches BookWrapper as null.
            if (jsonArray != null) {
                bookWrappers = new ArrayList<BookWrapper>();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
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
