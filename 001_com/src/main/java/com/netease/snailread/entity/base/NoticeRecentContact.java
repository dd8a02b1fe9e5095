/*
 * Presents the latest system notice as a RecentContact so it can be shown among chat sessions
 * under a constant contact id. The JSON constructor reads the unread count and wraps the last
 * notice. When the notice is missing, mIsNoMessage is set, and content and time fall back to the
 * empty-notice string and 0. Unlike ActionRecentContact, this class stores the tag that callers
 * set.
 */
package com.netease.snailread.entity.base;

import com.netease.common.AppContext;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.snailread.R;

import java.util.Map;

import org.json.JSONObject;

public class NoticeRecentContact implements RecentContact {

    private long mTag = 0;
    private int mUnReadCount = 0;
    private boolean mIsNoMessage = false;
    private Notice mMessage;

    public NoticeRecentContact() {

    }

    public NoticeRecentContact(JSONObject jsonObject) {
        JSONObject last = jsonObject.optJSONObject("last");
        // count is read whether or not last exists, so an empty contact can still report unread
        // items.
        mUnReadCount = jsonObject.optInt("count");
        if (last == null) {
            mIsNoMessage = true;
        } else {
            mMessage = new Notice(last);
        }
    }

    public boolean isNoMessage() {
        return mIsNoMessage;
    }

    @Override
    public String getContactId() {
        // The id is the same constant for every instance, whatever notice it holds.
        return "通知";
    }

    @Override
    public String getFromAccount() {
        return "account";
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
        // The preview text is the notice title; an empty contact shows the empty-notice resource
        // string.
        return mIsNoMessage ? AppContext.getInstance().getString(R.string.activity_message_manager_notice_empty) : mMessage.getTitle();
    }

    @Override
    public long getTime() {
        // Uses updateTime rather than createTime or startTime, and returns 0 when there is no
        // notice.
        return mIsNoMessage ? 0 : mMessage.getUpdateTime();
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public void setTag(long tag) {
        // Kept only so that getTag can return it.
        mTag = tag;
    }

    @Override
    public long getTag() {
        return mTag;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {

    }
}
