/*
 * Adds an optional "bookReview" object on top of ActionItem's parsing of the same JSON;
 * getBookReview returns null when that key is absent or not an object.
 */
package com.netease.snailread.entity;

import com.netease.snailread.entity.base.ActionItem;

import org.json.JSONObject;

public class BookReviewEntity extends ActionItem {
    protected BookReview bookReview;

    public BookReviewEntity(JSONObject json) {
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
