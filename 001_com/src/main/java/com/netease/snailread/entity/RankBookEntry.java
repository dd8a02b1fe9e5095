/*
 * Pairs a rank tip text with the book it describes; the JSON constructor reads the tip and builds
 * the BookWrapper from that same object, not from a nested one.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class RankBookEntry {
    private String rankTip;
    private BookWrapper book;

    public RankBookEntry() {

    }

    public RankBookEntry(JSONObject json) {
        if (json != null) {
            rankTip = JsonUtils.getString(json, "rankTip");
            book = new BookWrapper(json);
        }
    }

    public String getRankTip() {
        return rankTip;
    }

    public BookWrapper getBook() {
        return book;
    }

    public void setBook(BookWrapper bookWrapper) {
        book = bookWrapper;
    }
}
