/*
 * Describes one call session, as returned from call or joinChannelByName and passed into accept,
 * reject and related AVChatService methods. It pairs the chat id, peer account and call type with
 * an optional channel name, participant ids, account-to-uid map, push content, payload and peer
 * uid, all filled through setters. Notification settings are kept whole as an AVChatNotifyOption
 * and read at access time: getExtra falls back to it and getPushSound reads only it.
 */
package com.netease.nimlib.avchat;

import android.text.TextUtils;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.List;
import java.util.Map;

public final class ChatData implements AVChatData {
    private String account;
    private long chatId;
    private AVChatType chatType;
    private String channelName;
    private String extra;
    private List<String> ids;
    private Map<String, Long> accountUidMap;
    private AVChatNotifyOption notifyOption;
    private String pushContent;
    private String payload;
    private long peerUid;
    private long timeTag;

    public ChatData() {
    }

    /**
     * Stamps timeTag with the current wall-clock time; the four-argument constructor keeps a time
     * supplied by the caller instead.
     */
    public ChatData(long chatId, String account, AVChatType chatType) {
        this.chatId = chatId;
        this.account = account;
        this.chatType = chatType;
        this.timeTag = System.currentTimeMillis();
    }

    public ChatData(long chatId, String account, AVChatType chatType, long timeTag) {
        this.chatId = chatId;
        this.account = account;
        this.chatType = chatType;
        this.timeTag = timeTag;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatData
    public final String getAccount() {
        return this.account;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatData
    public final long getChatId() {
        return this.chatId;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatData
    public final AVChatType getChatType() {
        return this.chatType;
    }

    /**
     * Prefers the extra set directly. When it is null or empty, returns the notify option's
     * extendMessage, or null if no option was set; e.g. extra "" with extendMessage "x" gives "x".
     */
    @Override // com.netease.nimlib.sdk.avchat.model.AVChatData
    public final String getExtra() {
        return !TextUtils.isEmpty(this.extra) ? this.extra : this.notifyOption == null ? null : this.notifyOption.extendMessage;
    }

    public final List<String> getIds() {
        return this.ids;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatData
    public final String getPushSound() {
        if (this.notifyOption == null) {
            return null;
        }
        return this.notifyOption.pushSound;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatData
    public final long getTimeTag() {
        return this.timeTag;
    }

    public final long getPeerUid() {
        return this.peerUid;
    }

    public final String getPushContent() {
        return this.pushContent;
    }

    public final Map<String, Long> getAccountUidMap() {
        return this.accountUidMap;
    }

    public final String getPayload() {
        return this.payload;
    }

    public final String getChannelName() {
        return this.channelName;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public final void setChatType(AVChatType chatType) {
        this.chatType = chatType;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setIds(List<String> ids) {
        this.ids = ids;
    }

    public final void setAccountUidMap(Map<String, Long> accountUidMap) {
        this.accountUidMap = accountUidMap;
    }

    public final void setNotifyOption(AVChatNotifyOption notifyOption) {
        this.notifyOption = notifyOption;
    }

    public final void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public final void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public final void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }

    public final void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Labels chatId as channelId and chatType as callType; extra, ids, payload and the uid map are
     * left out of the text.
     */
    @Override
    public final String toString() {
        return "AVChatData{account='" + this.account + "', callType=" + this.chatType + ", channelId=" + this.chatId + ", timeTag=" + this.timeTag + ", peerUid=" + this.peerUid + '}';
    }
}
