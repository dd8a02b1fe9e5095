/*
 * Parses one page of comments from JSON and tags each CommentWrapper with the comment kind the
 * caller passes in. The extra string and the position are never read from JSON; the caller sets
 * them and reads them back, and getId and getTargetId both return that extra string.
 */
package com.netease.snailread.entity;

import java.util.ArrayList;
import java.util.List;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论分页
 */
public class CommentPage {
    private String nextUrl;     // 下一页的URL地址
    private int totalCount;     // 评论的总数
    private int showCount;      // 显示的评论数量
    private List<CommentWrapper> commentWrappers;
    private String extra;       // 额外添加数据，方便使用
    private int position;       // 同上

    public CommentPage(JSONObject jsonObject, int commentKind) {
        if (jsonObject != null) {
            nextUrl = JsonUtils.getString(jsonObject, "nextUrl");
            totalCount = jsonObject.optInt("totalCount");
            showCount = jsonObject.optInt("showCount");

            JSONArray jsonArray = jsonObject.optJSONArray("commentWrappers");
            // When "commentWrappers" is absent the list stays null; getComments returns this same
            // list, null included.
            if (jsonArray != null) {
                commentWrappers = new ArrayList<>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    // Every wrapper on the page gets the same commentKind that was passed to the
                    // constructor.
                    CommentWrapper commentWrapper = new CommentWrapper(jsonArray.optJSONObject(i), commentKind);
                    commentWrappers.add(commentWrapper);
                }
            }
        }
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public List<CommentWrapper> getCommentWrappers() {
        return commentWrappers;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<CommentWrapper> getComments() {
        return getCommentWrappers();
    }

    /** The id of the resource the comments are on (set by the request as extra). */
    public String getId() {
        return extra;
    }

    public String getTargetId() {
        return extra;
    }
}
