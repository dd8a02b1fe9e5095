package com.netease.nimlib.message;

import com.netease.nim.server.ImServer;
import com.netease.nimlib.InvocationFutureImpl;
import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.observer.ObserverDispatcher;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 发消息：先入本地库（sending），交给服务器后改为 success 或 fail，并通知状态与最近联系人观察者。
 */
public final class MsgServiceImpl implements MsgService {

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        InvocationFutureImpl<Void> future = new InvocationFutureImpl<>();
        MessageImpl msg = (MessageImpl) message;
        if (msg.getFromAccount() == null) {
            msg.setFromAccount(SdkRuntime.getAccount());
        }
        msg.setStatus(MsgStatusEnum.sending);
        MessageDao.saveMessage(msg);
        int code = SdkRuntime.getAccount() == null ? ImServer.NOT_LOGGED_IN : ImServer.getInstance().send(MessageReceiver.toProperty(msg));
        msg.setStatus(code == ImServer.OK ? MsgStatusEnum.success : MsgStatusEnum.fail);
        MessageDao.updateMessage(msg, null);
        ObserverDispatcher.notifyMessageStatus(msg);
        ObserverDispatcher.notifyRecentContact(MessageHelper.toRecentContact(msg));
        if (code == ImServer.OK) {
            future.setResult(null);
        } else {
            future.setFailed(code);
        }
        return future;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return InvocationFutureImpl.success(MessageDao.queryRecentContacts());
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        return MessageDao.queryRecentContacts();
    }

    /**
     * 会话中的消息，从最新往前跳过 offset 条、取 limit 条，结果按时间从早到晚
     */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, long offset, int limit) {
        List<IMMessage> all = MessageDao.queryMessages(account, sessionType);
        int end = (int) Math.max(0, all.size() - offset);
        int start = Math.max(0, end - limit);
        return InvocationFutureImpl.success((List<IMMessage>) new ArrayList<>(all.subList(start, end)));
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        MessageDao.deleteRecentContact(account, sessionType);
    }

    @Override
    public int getTotalUnreadCount() {
        return MessageDao.totalUnreadCount();
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        MessageDao.markRead(account, sessionType);
    }
}
