/*
 * Parses one page of books from JSON: the URL of the next page plus a BookWrapper for each array
 * element.
 */
package com.netease.net.entity.records;

import com.netease.snailread.entity.BookWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookWrapperPage {

    public String nextUrl;

    public List<BookWrapper> bookWrappers;

    public BookWrapperPage(JSONObject json){
        // A null json leaves both fields null; otherwise the list exists even when "bookWrappers"
        // is absent, and a missing "nextUrl" gives an empty string.
        if(json != null){
            nextUrl = json.optString("nextUrl");
            bookWrappers = new ArrayList<>();
            JSONArray jsonArray = json.optJSONArray("bookWrappers");
            if(jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++) {
                    BookWrapper bookWrapper = new BookWrapper(jsonArray.optJSONObject(i));
                    bookWrappers.add(bookWrapper);
                }
            }
        }
    }
}
