/*
 * Parses one page of comments from JSON into CommentWrapper objects, along with the next-page link
 * and the total count; only the comment list is exposed.
 */
package com.netease.snailread.entity;

import java.util.ArrayList;
import java.util.List;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList {
    private String nextUrl;
    private int totalCount;
    private List<CommentWrapper> comments;

    public CommentList(JSONObject jsonObject) {
        if (jsonObject != null) {
            nextUrl = JsonUtils.getString(jsonObject, "nextUrl");
            totalCount = jsonObject.optInt("totalCount");
            JSONArray jsonArray = jsonObject.optJSONArray("commentWrappers");
            // The list stays null when "commentWrappers" is absent, so callers must check for null
            // as well as for empty.
            if (jsonArray != null) {
                comments = new ArrayList<>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    CommentWrapper comment = new CommentWrapper(jsonArray.optJSONObject(i));
                    comments.add(comment);
                }
            }
        }
    }

    public List<CommentWrapper> getComments() {
        return comments;
    }
}
