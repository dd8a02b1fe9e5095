/*
 * Parses one page of a book-list listing: the total count, the URL of the next page, and a
 * BLIWrapper for each element of "bookListItemWrappers".
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookListPage2 {
    private int totalCount;
    private String nextUrl;
    private List<BLIWrapper> bookListWrappers;

    public BookListPage2(JSONObject json) {
        if (json != null) {
            totalCount = json.optInt("totalCount");
            nextUrl = JsonUtils.getString(json, "nextUrl");
            // The list is created before the array is checked, so for any non-null JSON the getter
            // returns a list, possibly empty; only a null JSON leaves it null.
            bookListWrappers = new ArrayList<>();
            JSONArray array = json.optJSONArray("bookListItemWrappers");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    bookListWrappers.add(new BLIWrapper(array.optJSONObject(i)));
                }
            }
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<BLIWrapper> getBookListWrappers() {
        return bookListWrappers;
    }
}
