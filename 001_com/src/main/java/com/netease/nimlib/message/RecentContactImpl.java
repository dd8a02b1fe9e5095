package com.netease.nimlib.message;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

/**
 * 一个会话的最近联系人记录：最后一条消息与未读数。
 */
public class RecentContactImpl implements RecentContact {
    private final MessageImpl message;
    private final int unreadCount;
    private long tag;
    private Map<String, Object> extension;

    public RecentContactImpl(MessageImpl message, int unreadCount) {
        this.message = message;
        this.unreadCount = unreadCount;
    }

    @Override
    public String getContactId() {
        return message.getSessionId();
    }

    @Override
    public String getFromAccount() {
        return message.getFromAccount();
    }

    @Override
    public String getFromNick() {
        return message.getFromNick();
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return message.getSessionType();
    }

    @Override
    public String getRecentMessageId() {
        return message.getUuid();
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return message.getMsgType();
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return message.getStatus();
    }

    @Override
    public void setMsgStatus(MsgStatusEnum status) {
        message.setStatus(status);
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getContent() {
        return message.getMsgType() == MsgTypeEnum.text ? message.getContent() : message.getMsgType().getSendMessageTip();
    }

    @Override
    public long getTime() {
        return message.getTime();
    }

    @Override
    public MsgAttachment getAttachment() {
        return message.getAttachment();
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
