package com.netease.nimlib.auth;

import com.netease.nim.server.ImServer;
import com.netease.nimlib.InvocationFutureImpl;
import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.link.ServerLink;
import com.netease.nimlib.message.MessageDao;
import com.netease.nimlib.message.MessageHelper;
import com.netease.nimlib.message.MessageImpl;
import com.netease.nimlib.message.MessageReceiver;
import com.netease.nimlib.observer.ObserverDispatcher;
import com.netease.nimlib.protocol.data.base.Property;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录：连接服务器（CONNECTING、LOGINING），成功后 LOGINED，再同步消息历史
 * （BEGIN_SYNC、SYNC_COMPLETED）。账号密码错误时 PWD_ERROR，其他失败时 UNLOGIN。
 */
public final class AuthServiceImpl implements AuthService {

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        InvocationFutureImpl<LoginInfo> future = new InvocationFutureImpl<>();
        if (info == null || !info.valid()) {
            future.setFailed(ImServer.PARAM_ERROR);
            return future;
        }
        ServerLink.setStatus(StatusCode.CONNECTING);
        ServerLink.setStatus(StatusCode.LOGINING);
        int code = ImServer.getInstance().login(info.getAccount(), info.getToken(), ServerLink.getInstance());
        if (code != ImServer.OK) {
            ServerLink.setStatus(code == ImServer.PASSWORD_ERROR ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
            future.setFailed(code);
            return future;
        }
        if (!info.getAccount().equals(SdkRuntime.getAccount())) {
            MessageDao.clear();
        }
        SdkRuntime.setAccount(info.getAccount());
        ServerLink.setStatus(StatusCode.LOGINED);
        syncHistory(info.getAccount());
        future.setResult(info);
        return future;
    }

    /**
     * 取回服务器上的消息历史；本地没有的收到消息算未读
     */
    private void syncHistory(String account) {
        ObserverDispatcher.notifyObservers(AuthServiceObserver.class, "observeLoginSyncDataStatus", LoginSyncStatus.BEGIN_SYNC);
        List<MessageImpl> fresh = new ArrayList<>();
        for (Property property : ImServer.getInstance().history(account)) {
            MessageImpl message = MessageReceiver.buildMessage(property);
            if (message != null && MessageDao.queryMessageByUuid(message.getUuid()) == null) {
                if (message.getDirect() == MsgDirectionEnum.In) {
                    message.setStatus(MsgStatusEnum.unread);
                }
                fresh.add(message);
            }
        }
        MessageHelper.saveMessages(fresh);
        ObserverDispatcher.notifyObservers(AuthServiceObserver.class, "observeLoginSyncDataStatus", LoginSyncStatus.SYNC_COMPLETED);
    }

    @Override
    public void logout() {
        String account = SdkRuntime.getAccount();
        if (account != null) {
            ImServer.getInstance().logout(account, ServerLink.getInstance());
        }
        SdkRuntime.setAccount(null);
        MessageDao.clear();
        ServerLink.setStatus(StatusCode.UNLOGIN);
    }
}
