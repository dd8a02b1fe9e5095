/*
 * Adds an optional "bookReview" object on top of ReplyCommentEntry's parsing of the same JSON;
 * getBookReview returns null when that key is missing.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class BookReviewContentEntity extends ReplyCommentEntry {
    protected BookReview bookReview;

    public BookReviewContentEntity(JSONObject json) {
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
