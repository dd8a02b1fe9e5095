/*
 * Declares the asynchronous call operations: starting, accepting, rejecting and hanging up calls,
 * joining or creating named channels, sending control commands and reporting network-detection
 * results. The ChatData produced by call or joinChannelByName is what accept, reject and
 * sendKeepCallingNotifyToIOS take, while hangUp and sendControlCommand work by numeric chat id.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.List;

public interface AVChatService {
    InvocationFuture<Void> accept(ChatData chatData);

    AbortableFuture<ChatData> call(String account, AVChatType chatType, AVChatNotifyOption notifyOption);

    InvocationFuture<ChannelInfo> createChannelByName(String channelName, String extra);

    InvocationFuture<Void> hangUp(long chatId);

    AbortableFuture<ChatData> joinChannelByName(String channelName, boolean live);

    /**
     * Returns no future, so the caller gets no result from this call itself.
     */
    void queryUserAccountUidMapping(String channelName, List<Long> uids);

    InvocationFuture<Void> reject(ChatData chatData);

    InvocationFuture<Void> sendControlCommand(long chatId, AVChatControlCommand command);

    InvocationFuture<MemberList> sendKeepCallingNotifyToIOS(ChatData chatData);

    /**
     * NetDetectHelper calls this with the JSON of a detection result whose code was 200.
     */
    void uploadNetDetectResult(String result);
}
