package com.netease.nimlib.avchat;

import com.netease.nim.server.ImServer;
import com.netease.nimlib.InvocationFutureImpl;
import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.link.ServerLink;
import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.observer.ObserverDispatcher;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 音视频通话的信令：呼叫、接听、拒绝、挂断、控制命令与房间，经服务器转给对方。
 */
public final class AVChatServiceImpl implements AVChatService {
    private static final String TAG = "AVChatService";

    private static InvocationFutureImpl<Void> result(int code) {
        return code == ImServer.OK ? InvocationFutureImpl.<Void>success(null) : InvocationFutureImpl.<Void>failed(code);
    }

    private static ImServer server() {
        return ImServer.getInstance();
    }

    @Override
    public InvocationFuture<Void> accept(ChatData chatData) {
        return result(server().answer(chatData.getChatId(), SdkRuntime.getAccount(), true));
    }

    @Override
    public AbortableFuture<ChatData> call(String account, AVChatType chatType, AVChatNotifyOption notifyOption) {
        ImServer.Channel channel = server().call(SdkRuntime.getAccount(), account, chatType.getValue());
        if (channel == null) {
            return InvocationFutureImpl.failed(ImServer.NOT_LOGGED_IN);
        }
        ChatData data = ServerLink.toChatData(channel, account);
        data.setNotifyOption(notifyOption);
        return InvocationFutureImpl.success(data);
    }

    @Override
    public InvocationFuture<ChannelInfo> createChannelByName(String channelName, String extra) {
        long time = server().createRoom(channelName);
        if (time < 0) {
            return InvocationFutureImpl.failed(417);
        }
        ChannelInfo info = new ChannelInfo();
        info.setTimetagMs(time);
        return InvocationFutureImpl.success(info);
    }

    @Override
    public InvocationFuture<Void> hangUp(long chatId) {
        return result(server().hangUp(chatId, SdkRuntime.getAccount()));
    }

    @Override
    public AbortableFuture<ChatData> joinChannelByName(String channelName, boolean live) {
        ImServer.Channel channel = server().joinRoom(channelName, SdkRuntime.getAccount());
        if (channel == null) {
            return InvocationFutureImpl.failed(ImServer.NOT_FOUND);
        }
        return InvocationFutureImpl.success(ServerLink.toChatData(channel, channelName));
    }

    @Override
    public void queryUserAccountUidMapping(String channelName, List<Long> uids) {
        Map<String, Long> map = server().accountsOf(channelName, new ArrayList<>(uids));
        if (!map.isEmpty()) {
            ObserverDispatcher.notifyObservers(AVChatObserver.class, "observeUserAccountUidMappingNotification", map);
        }
    }

    @Override
    public InvocationFuture<Void> reject(ChatData chatData) {
        return result(server().answer(chatData.getChatId(), SdkRuntime.getAccount(), false));
    }

    @Override
    public InvocationFuture<Void> sendControlCommand(long chatId, AVChatControlCommand command) {
        return result(server().control(chatId, SdkRuntime.getAccount(), command.getValue()));
    }

    /**
     * 对方没有需要持续呼叫的 iOS 端：返回空成员表
     */
    @Override
    public InvocationFuture<MemberList> sendKeepCallingNotifyToIOS(ChatData chatData) {
        return InvocationFutureImpl.success(new MemberList(new ArrayList<String>()));
    }

    @Override
    public void uploadNetDetectResult(String result) {
        LogUtil.info(TAG, "net detect result " + result);
    }
}
