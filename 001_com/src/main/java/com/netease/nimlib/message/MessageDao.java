package com.netease.nimlib.message;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前登录账号的本地消息库（进程内）：按 uuid 保存消息，按会话查询，按会话算最近联系人和未读数。
 * 登出时清空；登录同步时由服务器历史填回。
 */
public final class MessageDao {
    private static final Map<String, MessageImpl> messages = new LinkedHashMap<>();

    public static synchronized IMMessage queryMessageByUuid(String uuid) {
        return uuid == null ? null : messages.get(uuid);
    }

    public static synchronized boolean saveMessage(MessageImpl message) {
        if (message == null || message.getUuid() == null) {
            return false;
        }
        messages.put(message.getUuid(), message);
        return true;
    }

    public static synchronized void updateMessage(MessageImpl message, Object unused) {
        if (message != null && message.getUuid() != null) {
            messages.put(message.getUuid(), message);
        }
    }

    /**
     * 消息存好之后的处理：收到的消息标为未读
     */
    public static synchronized void onMessageSaved(MessageImpl message) {
        if (message.getDirect() == MsgDirectionEnum.In && message.getStatus() == MsgStatusEnum.sending) {
            message.setStatus(MsgStatusEnum.unread);
        }
    }

    /**
     * 一个会话的消息，按时间从早到晚
     */
    public static synchronized List<IMMessage> queryMessages(String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = new ArrayList<>();
        for (MessageImpl message : messages.values()) {
            if (message.getSessionId() != null && message.getSessionId().equals(sessionId) && message.getSessionType() == type) {
                list.add(message);
            }
        }
        Collections.sort(list, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
        return list;
    }

    public static synchronized int unreadCount(String sessionId, SessionTypeEnum type) {
        int count = 0;
        for (MessageImpl message : messages.values()) {
            if (message.getStatus() == MsgStatusEnum.unread && message.getSessionType() == type
                    && message.getSessionId() != null && message.getSessionId().equals(sessionId)) {
                count++;
            }
        }
        return count;
    }

    public static synchronized int totalUnreadCount() {
        int count = 0;
        for (MessageImpl message : messages.values()) {
            if (message.getStatus() == MsgStatusEnum.unread) {
                count++;
            }
        }
        return count;
    }

    public static synchronized void markRead(String sessionId, SessionTypeEnum type) {
        for (MessageImpl message : messages.values()) {
            if (message.getStatus() == MsgStatusEnum.unread && message.getSessionType() == type
                    && message.getSessionId() != null && message.getSessionId().equals(sessionId)) {
                message.setStatus(MsgStatusEnum.read);
            }
        }
    }

    /**
     * 每个会话一条最近联系人，最新的在前
     */
    public static synchronized List<com.netease.nimlib.sdk.msg.model.RecentContact> queryRecentContacts() {
        Map<String, MessageImpl> latest = new LinkedHashMap<>();
        for (MessageImpl message : messages.values()) {
            String key = message.getSessionType() + "/" + message.getSessionId();
            MessageImpl current = latest.get(key);
            if (current == null || current.getTime() <= message.getTime()) {
                latest.put(key, message);
            }
        }
        List<com.netease.nimlib.sdk.msg.model.RecentContact> contacts = new ArrayList<>();
        for (MessageImpl message : latest.values()) {
            contacts.add(new RecentContactImpl(message, unreadCount(message.getSessionId(), message.getSessionType())));
        }
        Collections.sort(contacts, new Comparator<com.netease.nimlib.sdk.msg.model.RecentContact>() {
            @Override
            public int compare(com.netease.nimlib.sdk.msg.model.RecentContact a, com.netease.nimlib.sdk.msg.model.RecentContact b) {
                return a.getTime() > b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
        return contacts;
    }

    public static synchronized void deleteRecentContact(String sessionId, SessionTypeEnum type) {
        List<String> removed = new ArrayList<>();
        for (MessageImpl message : messages.values()) {
            if (message.getSessionType() == type && message.getSessionId() != null && message.getSessionId().equals(sessionId)) {
                removed.add(message.getUuid());
            }
        }
        for (String uuid : removed) {
            messages.remove(uuid);
        }
    }

    public static synchronized void clear() {
        messages.clear();
    }
}
