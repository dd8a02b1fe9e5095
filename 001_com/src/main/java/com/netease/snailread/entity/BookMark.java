/*
 * Holds a reader's bookmark and converts it between the server's JSON form and a Java object. The
 * JSON constructor copies each of the nine fields, and toJson writes the same nine keys back.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class BookMark {
    public long bookMarkId;
    public String bookId;
    public String clientBookMarkId;
    public long userId;
    public String articleId;
    public String markText;
    public float percent;
    public long createTime;
    public String remark;

    public BookMark() {

    }

    public BookMark(JSONObject json) {
        if (json != null) {
            bookMarkId = json.optLong("bookMarkId");
            bookId = JsonUtils.getString(json, "bookId");
            clientBookMarkId = JsonUtils.getString(json, "clientBookMarkId");
            userId = json.optLong("userId");
            articleId = JsonUtils.getString(json, "articleId");
            markText = JsonUtils.getString(json, "markText");
            // optDouble yields NaN when "percent" is absent or not a number, so such a bookmark
            // holds Float.NaN rather than 0.
            percent = (float) json.optDouble("percent");
            createTime = json.optLong("createTime");
            remark = JsonUtils.getString(json, "remark");
        }
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("bookMarkId", bookMarkId);
            json.put("bookId", bookId);
            json.put("clientBookMarkId", clientBookMarkId);
            json.put("userId", userId);
            json.put("articleId", articleId);
            json.put("markText", markText);
            json.put("percent", percent);
            json.put("createTime", createTime);
            json.put("remark", remark);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
