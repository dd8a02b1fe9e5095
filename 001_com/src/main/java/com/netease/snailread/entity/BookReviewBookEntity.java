/*
 * Adds an optional "bookReview" object on top of CommentItem's parsing of the same JSON;
 * getBookReview returns null when that key is absent.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class BookReviewBookEntity extends CommentItem {
    protected BookReview bookReview;

    public BookReviewBookEntity(JSONObject json) {
        super(json);
        JSONObject jsonBookReview = json.optJSONObject("bookReview");
        if (jsonBookReview != null) {
            bookReview = new BookReview(jsonBookReview);
        }
    }

    public BookReview getBookReview() {
        return bookReview;
    }
}
