/*
 * Parses a paged list of book reviews from a response whose body field holds JSON text, on top of
 * the paging data ListResponse reads. The list is created before anything else, so callers get an
 * empty list, not null, when the call failed or the body does not parse.
 */
package com.netease.snailread.entity.response;

import com.netease.snailread.entity.BookReview;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class BookReviewResponse extends ListResponse {

    private ArrayList<BookReview> bookReviews;

    public BookReviewResponse(JSONObject jsonObject) {
        super(jsonObject);
        bookReviews = new ArrayList<>();

        String body = jsonObject.optString("body");
        if (succeeded && codeOk) {
            try {
                JSONObject bodyObj = new JSONObject(body);
                JSONArray jsonArray = bodyObj.optJSONArray("bookReviews");
                // empty is set only when parsing gets this far; an earlier failure leaves the
                // inherited value.
                empty = jsonArray == null || jsonArray.length() == 0;
                if (!empty) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        bookReviews.add(new BookReview(jsonArray.optJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<BookReview> getBookReviews() {
        return bookReviews;
    }
}
