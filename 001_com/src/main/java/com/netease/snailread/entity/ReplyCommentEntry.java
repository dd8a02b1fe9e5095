/*
 * Extends a comment item with the comment it replies to, parsed from the nested replyComment
 * object when present and null otherwise.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class ReplyCommentEntry extends CommentItem {

    protected Comment replyComment;

    public ReplyCommentEntry(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject json = jsonObject.optJSONObject("replyComment");
        if (json != null) {
            replyComment = new Comment(json);
        }
    }

    public Comment getReplyComment() {
        return replyComment;
    }

}
