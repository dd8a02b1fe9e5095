/*
 * An action item that also carries a Comment parsed from the nested "comment" object, after the
 * base class has read the shared fields.
 */
package com.netease.snailread.entity;

import com.netease.snailread.entity.base.ActionItem;

import org.json.JSONObject;

public class CommentItem extends ActionItem {

    protected Comment comment;

    public CommentItem(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject commentObj =
                jsonObject.optJSONObject("comment");
        // Without a "comment" object, comment stays null and getComment returns null.
        if (commentObj != null) {
            comment = new Comment(commentObj);
        }
    }

    public Comment getComment() {
        return comment;
    }
}
