/*
 * Adapts the latest action reminder to the messaging SDK's RecentContact interface so it can be
 * listed with chat sessions. The constructor reads the unread count and parses the last action
 * through ActionItem.parseAction. Every content getter first checks mIsNoMessage, so an absent or
 * unrecognised action shows the empty-reminder text and time 0. getContactId turns the action type
 * into a display label, and getContent switches on that label to build the summary. Most other
 * interface methods return fixed values or ignore their input.
 */
package com.netease.snailread.entity.base;

import com.netease.common.AppContext;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.snailread.R;
import com.netease.snailread.entity.CommentItem;

import java.util.Map;

import org.json.JSONObject;

public class ActionRecentContact implements RecentContact {
    private int mUnReadCount = 0;
    private boolean mIsNoMessage;
    private ActionItem mMessage;

    public ActionRecentContact(JSONObject jsonObject) {
        JSONObject last = jsonObject.optJSONObject("last");
        // A missing last object means there is nothing to show, but count is still read and may be
        // nonzero.
        mIsNoMessage = (last == null);
        mUnReadCount = jsonObject.optInt("count");
        if (!mIsNoMessage) {
            // parseAction can return null for an unrecognised type, and then the contact is
            // treated as empty.
            mMessage = ActionItem.parseAction(last);
            mIsNoMessage = (mMessage == null);
        }
    }

    public boolean isNoMessage() {
        return mIsNoMessage;
    }

    @Override
    public String getContactId() {
        // The label serves both as the contact id and as the key getContent switches on, so the
        // cases in the two switches must stay in step.
        String result;
        if (mIsNoMessage) {
           result = "";
        } else {
            switch (mMessage.getActionMessage().getActionType()) {
                case "like":
                    result = "点赞";
                    break;
                case "reply":
                    result = "评论";
                    break;
                case "answer":
                    result = "回答";
                    break;
                default:
                    result = "";
                    break;
            }
        }
        return result;
    }

    @Override
    public String getFromAccount() {
        return null;
    }

    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.None;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.text;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return MsgStatusEnum.read;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum status) {

    }

    @Override
    public int getUnreadCount() {
        return mUnReadCount;
    }

    public void setUnReadCount(int mUnReadCount) {
        this.mUnReadCount = mUnReadCount;
    }

    @Override
    public String getContent() {
        String result;
        if (mIsNoMessage) {
            result = AppContext.getInstance().getString(R.string.activity_message_manager_remind_empty);
        } else {
            StringBuilder builder = new StringBuilder();
            // The content starts with the actor's nickname and a space, followed by a phrase for
            // the action type.
            builder.append(mMessage.getActionUser().getNickName()).append(" ");
            try {
                switch (getContactId()) {
                    case "点赞":
                        builder.append(AppContext.getInstance().getString(R.string.fragment_remind_like_comment_text));
                        break;
                    case "评论":
                        // The reply branch casts the action to CommentItem and the answer branch
                        // casts it to AnswerAction. If the action is of another class, the cast
                        // throws and the exception is caught below.
                        builder.append(String.format(AppContext.getInstance().getString(R.string.fragment_remind_reply_text), ((CommentItem) mMessage).getComment().getContent()));
                        break;
                    case "回答":
                        builder.append(String.format(AppContext.getInstance().getString(R.string.fragment_remind_answer_text), ((AnswerAction) mMessage).getQuestion().getQuestion()));
                        break;
                }
            } catch (Exception e) {
                // On any failure, such as the casts above or a null nested object, the whole text
                // is cleared, nickname included, and the content becomes an empty string.
                builder.delete(0, builder.length());
                builder.append("");
            }
            result = builder.toString();
        }
        return result;
    }

    @Override
    public long getTime() {
        // Returns 0 for an empty contact; otherwise it returns the action message's createTime.
        return mIsNoMessage ? 0 : mMessage.getActionMessage().getCreateTime();
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public void setTag(long tag) {

    }

    @Override
    public long getTag() {
        return 0;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {

    }
}
