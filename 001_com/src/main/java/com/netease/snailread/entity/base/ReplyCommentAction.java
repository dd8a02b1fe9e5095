/*
 * Reply to a comment on a question or an answer. It adds the comment being replied to on top of
 * CommentAnswerAction and leaves it null when replyComment is absent.
 */
package com.netease.snailread.entity.base;

import com.netease.snailread.entity.Comment;

import org.json.JSONObject;

public class ReplyCommentAction extends CommentAnswerAction {
    public Comment replyComment;

    public ReplyCommentAction(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject replyCommentJson = jsonObject.optJSONObject("replyComment");
        if (replyCommentJson != null) {
            replyComment = new Comment(replyCommentJson);
        }
    }

    public Comment getReplyComment() {
        return replyComment;
    }
}
