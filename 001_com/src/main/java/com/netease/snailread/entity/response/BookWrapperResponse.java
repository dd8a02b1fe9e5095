/*
 * Parses a paged list of book wrappers from the JSON text in the response body field, after
 * ListResponse has read the paging data. The list is created only when the array has entries, so
 * getBookWrappers returns null for a failed call, an unparseable body or an empty array.
 */
package com.netease.snailread.entity.response;

import com.netease.snailread.entity.BookWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookWrapperResponse extends ListResponse {

    private List<BookWrapper> bookWrappers;

    public BookWrapperResponse(JSONObject json) {
        super(json);
        if (!succeeded || !codeOk) {
            return;
        }
        String body = json.optString("body");
        try {
            JSONObject bodyObj = new JSONObject(body);
            JSONArray jsonArray = bodyObj.optJSONArray("bookWrappers");
            // An absent array counts as empty, the same as a zero-length one.
            empty = jsonArray == null || jsonArray.length() == 0;
            if (!empty) {
                bookWrappers = new ArrayList<>();
                for (int indexer = 0; indexer < jsonArray.length(); indexer++) {
                    bookWrappers.add(new BookWrapper(jsonArray.optJSONObject(indexer)));
                }
            }
        } catch (Exception e) {
        }
    }

    public List<BookWrapper> getBookWrappers() {
        return bookWrappers;
    }
}
