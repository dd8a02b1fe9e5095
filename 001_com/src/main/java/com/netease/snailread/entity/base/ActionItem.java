/*
 * Holds the fields shared by every action entry, the action message and the acting user, and picks
 * the concrete entity class for a raw action JSON. parseAction reads resourceType and actionType
 * from the actionMessage object. It branches first on resourceType, then on reply versus other
 * actions and on the message's sourceType, and constructs the chosen subclass from the same whole
 * JSON object. Any combination it does not recognise yields null, which ActionRecentContact treats
 * as having no message.
 */
package com.netease.snailread.entity.base;

import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.BookRecommendEntity;
import com.netease.snailread.entity.BookBaseEntityWithBook;
import com.netease.snailread.entity.BookReviewEntity;
import com.netease.snailread.entity.BookReviewBookEntity;
import com.netease.snailread.entity.BookReviewContentEntity;
import com.netease.snailread.entity.CommentItem;
import com.netease.snailread.entity.RecommendWrapperHolder;
import com.netease.snailread.entity.ReplyCommentEntry;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class ActionItem {

    /**
     * Parsed from the nested actionMessage object; its sourceType drives the Comment branches of
     * parseAction.
     */
    protected ActionMessage actionMessage;

    protected UserInfo actionUser;

    public ActionItem(JSONObject jsonObject) {
        // Both nested objects go straight to constructors, and ActionMessage throws a
        // RuntimeException when actionMessage is missing.
        if (jsonObject == null) {
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        actionMessage = new ActionMessage(jsonObject.optJSONObject("actionMessage"));
        actionUser = new UserInfo(jsonObject.optJSONObject("actionUser"));
    }

    // 根据资源类型、动作类型和来源类型选择具体的消息实体
    public static ActionItem parseAction(JSONObject jo) {
        ActionItem action = null;
        if (jo != null) {
            String resourceType = null;
            String actionType = null;
            // If reading fails before resourceType is assigned, resourceType stays null and
            // parseAction returns null.
            try {
                JSONObject joActionMessage = jo.optJSONObject("actionMessage");
                resourceType = JsonUtils.getString(joActionMessage, "resourceType");
                actionType = JsonUtils.getString(joActionMessage, "actionType");
            } catch (Exception e) {

            }
            if (resourceType != null) {
                if (resourceType.equals("Comment")) {
                    // isReply accepts reply in any letter case, and a null actionType counts as
                    // not a reply.
                    if (ActionMessage.isReply(actionType)) {
                        // ReplyCommentEntry is built only to inspect the comment, the reply
                        // comment and the sourceType; the returned action is a separate object
                        // built from jo.
                        ReplyCommentEntry item = new ReplyCommentEntry(jo);
                        if (item.getComment() != null) {
                            // sourceType comes from optString, so a missing value is an empty
                            // string and falls to the default case instead of throwing.
                            switch (item.getActionMessage().getSourceType()) {
                                case "BookReview":
                                    // Example: a BookReview reply without a replyComment gives
                                    // BookReviewBookEntity, and one with a replyComment gives
                                    // BookReviewContentEntity.
                                    if (item.getReplyComment() == null) {
                                        action = new BookReviewBookEntity(jo);
                                    } else {
                                        action = new BookReviewContentEntity(jo);
                                    }
                                    break;
                                case "Question":
                                case "Answer":
                                    action = new ReplyCommentAction(jo);
                                    break;
                                case "Book":
                                    action = new BookBaseEntityWithBook(jo);
                                    break;
                                default:
                                    action = new BookBaseEntityWithBook(jo);
                                    break;
                            }
                        } else {
                            action = new BookBaseEntityWithBook(jo);
                        }
                    } else {
                        // A non-reply comment yields an action only for a BookReview or Book
                        // source. Any other sourceType, or a missing comment, leaves action null.
                        CommentItem item = new CommentItem(jo);
                        if (item.getComment() != null) {
                            switch (item.getActionMessage().getSourceType()) {
                                case "BookReview":
                                    action = new BookReviewBookEntity(jo);
                                    break;
                                case "Book":
                                    action = new BookRecommendEntity(jo);
                                    break;
                            }
                        }
                    }
                } else if (resourceType.equals("Recommend")) {
                    action = new RecommendWrapperHolder(jo);
                } else if (resourceType.equals("BookReview")) {
                    // Unlike isReply, this check is case-sensitive against the value reply.
                    if (actionType != null && actionType.equals(ActionType.REPLY.value())) {
                        action = new BookReviewBookEntity(jo);
                    } else {
                        action = new BookReviewEntity(jo);
                    }
                } else if (resourceType.equals("Answer")) {
                    // An Answer resource that carries a comment object becomes a
                    // CommentAnswerAction; otherwise it becomes a plain AnswerAction.
                    JSONObject jsonObject = jo.optJSONObject("comment");
                    if (jsonObject != null) {
                        action = new CommentAnswerAction(jo);
                    } else {
                        action = new AnswerAction(jo);
                    }
                } else if (resourceType.equals("Question")) {
                    action = new AnswerAction(jo);
                }
            }
        }

        return action;
    }

    public ActionMessage getActionMessage() {
        return actionMessage;
    }

    public UserInfo getActionUser() {
        return actionUser;
    }
}
