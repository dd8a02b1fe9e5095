package com.netease.nimlib.message;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * 消息入库与最近联系人的生成。
 */
public final class MessageHelper {
    /**
     * 存入本地消息库；有一条存不进就返回 false
     */
    public static boolean saveMessages(List<MessageImpl> messages) {
        boolean saved = true;
        for (MessageImpl message : messages) {
            if (!MessageDao.saveMessage(message)) {
                saved = false;
            }
        }
        return saved;
    }

    /**
     * 消息所在会话的最近联系人记录
     */
    public static RecentContact toRecentContact(MessageImpl message) {
        return new RecentContactImpl(message, MessageDao.unreadCount(message.getSessionId(), message.getSessionType()));
    }
}
