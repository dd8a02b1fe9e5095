/*
 * Parses one page of comments: the next-page URL, a total count and the comment wrappers. The
 * wrappers are exposed as a list through two equivalent getters.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommentPage2 {
    private String nextUrl;
    private int totalCount;
    private List<CommentWrapper> commentWrappers;

    public CommentPage2(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.nextUrl = JsonUtils.getString(jsonObject, "nextUrl");
            this.totalCount = jsonObject.optInt("totalCount");
            JSONArray jsonArray = jsonObject.optJSONArray("commentWrappers");
            // The list stays null when commentWrappers is missing and is empty for an empty array.
            // Each element goes through the CommentWrapper JSON constructor.
            if (jsonArray != null) {
                commentWrappers = new ArrayList<CommentWrapper>();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    commentWrappers.add(new CommentWrapper(jsonArray.optJSONObject(i)));
                }
            }
        }
    }

    public List<CommentWrapper> getCommentWrappers() {
        return commentWrappers;
    }

    /**
     * Alias of getCommentWrappers that returns the same list instance.
     */
    public List<CommentWrapper> getComments() {
        return getCommentWrappers();
    }
}
