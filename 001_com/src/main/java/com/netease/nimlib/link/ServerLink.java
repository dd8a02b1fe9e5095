package com.netease.nimlib.link;

import com.netease.nim.server.ImServer;
import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.avchat.AVChatManagerImpl;
import com.netease.nimlib.avchat.AVChatObserver;
import com.netease.nimlib.avchat.CallRecord;
import com.netease.nimlib.avchat.ChatData;
import com.netease.nimlib.avchat.RecordHelper;
import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.message.MessageReceiver;
import com.netease.nimlib.observer.ObserverDispatcher;
import com.netease.nimlib.protocol.data.base.Property;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;

/**
 * 与 IM 服务器的连接：服务器推来的消息、被踢、来电、应答、挂断、控制命令和通话记录，
 * 在这里转成 SDK 的模型交给各模块与观察者。
 */
public final class ServerLink implements ImServer.Client {
    private static final String TAG = "ServerLink";

    private static final ServerLink instance = new ServerLink();

    public static ServerLink getInstance() {
        return instance;
    }

    public static ImServer server() {
        return ImServer.getInstance();
    }

    /**
     * 在线状态变化：保存并通知观察者
     */
    public static void setStatus(StatusCode status) {
        SdkRuntime.setStatus(status);
        LogUtil.info(TAG, "status -> " + status);
        ObserverDispatcher.notifyObservers(AuthServiceObserver.class, "observeOnlineStatus", status);
    }

    @Override
    public void onMessage(Property message) {
        MessageReceiver.receiveMessage(message);
    }

    @Override
    public void onKickout() {
        SdkRuntime.setAccount(null);
        setStatus(StatusCode.KICK_BY_OTHER_CLIENT);
    }

    @Override
    public void onIncomingCall(ImServer.Channel channel) {
        ChatData data = toChatData(channel, channel.caller);
        AVChatManagerImpl.InstanceHolder.instance.handleIncomingCall(data);
    }

    @Override
    public void onCalleeAck(long chatId, String account, boolean agree) {
        ChatData data = toChatData(server().getChannel(chatId), account);
        AVChatEventType type = agree ? AVChatEventType.CALLEE_ACK_AGREE : AVChatEventType.CALLEE_ACK_REJECT;
        ObserverDispatcher.notifyObservers(AVChatObserver.class, "observeCalleeAckNotification", new AVChatCalleeAckEvent(type, data));
    }

    @Override
    public void onHangUp(long chatId, String account) {
        ChatData data = toChatData(server().getChannel(chatId), account);
        ObserverDispatcher.notifyObservers(AVChatObserver.class, "observeHangUpNotification", new AVChatCommonEvent(AVChatEventType.PEER_HANG_UP, data));
    }

    @Override
    public void onControl(long chatId, String account, int command) {
        ChatData data = toChatData(server().getChannel(chatId), account);
        ObserverDispatcher.notifyObservers(AVChatObserver.class, "observeControlNotification", new AVChatControlEvent(AVChatControlCommand.commandOfValue(command), data));
    }

    @Override
    public void onCallRecord(String recordJson) {
        CallRecord record = CallRecord.fromJson(recordJson);
        if (record != null) {
            RecordHelper.handleRecord(record);
        }
    }

    /**
     * 服务器的通话频道转为本端的通话信息；account 为对方账号
     */
    public static ChatData toChatData(ImServer.Channel channel, String account) {
        ChatData data = new ChatData(channel.chatId, account, AVChatType.typeOfValue(channel.type), channel.createTime);
        data.setChannelName(channel.name);
        data.setAccountUidMap(new java.util.HashMap<>(channel.uids));
        Long self = channel.uids.get(SdkRuntime.getAccount());
        if (self != null) {
            data.setPeerUid(self);
        }
        return data;
    }
}
