package com.netease.nimlib.message;

import android.text.TextUtils;

import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.avchat.CallRecord;
import com.netease.nimlib.notify.MessageNotifier;
import com.netease.nimlib.observer.ObserverDispatcher;
import com.netease.nimlib.protocol.data.base.Property;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 消息的协议数据与 MessageImpl 的互转，及收到消息的处理（入库、通知观察者）。
 */
public final class MessageReceiver {
    /** 会话类型 */
    public static final int KEY_SESSION_TYPE = 0;
    /** 接收方 */
    public static final int KEY_TO = 1;
    /** 发送方 */
    public static final int KEY_FROM = 2;
    /** 文本内容 */
    public static final int KEY_BODY = 3;
    /** 发送方昵称 */
    public static final int KEY_FROM_NICK = 4;
    /** 发送时间 */
    public static final int KEY_TIME = 7;
    /** 消息类型 */
    public static final int KEY_TYPE = 8;
    /** 附件 JSON */
    public static final int KEY_ATTACH = 10;
    /** 消息 uuid */
    public static final int KEY_UUID = 11;
    /** 扩展字段 JSON */
    public static final int KEY_EXT = 15;

    /**
     * 由协议数据建消息。会话 id 是对方账号：自己发出的消息为接收方，收到的为发送方。
     */
    public static MessageImpl buildMessage(Property property) {
        if (property == null) {
            return null;
        }
        MessageImpl message = new MessageImpl();
        String from = property.get(KEY_FROM);
        String to = property.get(KEY_TO);
        boolean out = from != null && from.equals(SdkRuntime.getAccount());
        message.setUuid(property.get(KEY_UUID));
        message.setFromAccount(from);
        message.setFromNick(property.get(KEY_FROM_NICK));
        message.setSessionType(SessionTypeEnum.typeOfValue(property.getInteger(KEY_SESSION_TYPE)));
        message.setSessionId(out ? to : from);
        message.setDirect(out ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        message.setStatus(out ? MsgStatusEnum.success : MsgStatusEnum.sending);
        message.setTime(property.getLong(KEY_TIME));
        MsgTypeEnum type = MsgTypeEnum.typeOfValue(property.getInteger(KEY_TYPE));
        message.setMsgType(type);
        message.setContent(property.get(KEY_BODY));
        message.setAttachment(parseAttachment(type, property.get(KEY_ATTACH)));
        message.setRemoteExtension(parseExtension(property.get(KEY_EXT)));
        return message;
    }

    private static MsgAttachment parseAttachment(MsgTypeEnum type, String attach) {
        if (TextUtils.isEmpty(attach)) {
            return null;
        }
        if (type == MsgTypeEnum.avchat) {
            return CallRecord.fromJson(attach);
        }
        if (type == MsgTypeEnum.image || type == MsgTypeEnum.file) {
            return FileAttachment.fromJson(attach);
        }
        return null;
    }

    private static Map<String, Object> parseExtension(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(ext);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 发送用的协议数据
     */
    public static Property toProperty(MessageImpl message) {
        Property property = new Property();
        property.put(KEY_SESSION_TYPE, message.getSessionType().getValue());
        property.put(KEY_FROM, message.getFromAccount());
        property.put(KEY_TO, message.getSessionId());
        property.put(KEY_UUID, message.getUuid());
        property.put(KEY_TIME, message.getTime());
        property.put(KEY_TYPE, message.getMsgType().getValue());
        if (message.getContent() != null) {
            property.put(KEY_BODY, message.getContent());
        }
        if (message.getFromNick() != null) {
            property.put(KEY_FROM_NICK, message.getFromNick());
        }
        if (message.getAttachment() != null) {
            property.put(KEY_ATTACH, message.getAttachment().toJson(true));
        }
        if (message.getRemoteExtension() != null) {
            property.put(KEY_EXT, new JSONObject(message.getRemoteExtension()).toString());
        }
        return property;
    }

    /**
     * 收到一条消息：已有同 uuid 的不重复处理；入库后通知收消息和最近联系人的观察者
     */
    public static void receiveMessage(Property property) {
        MessageImpl message = buildMessage(property);
        if (message == null || MessageDao.queryMessageByUuid(message.getUuid()) != null) {
            return;
        }
        ArrayList<MessageImpl> messages = new ArrayList<>(1);
        messages.add(message);
        if (MessageHelper.saveMessages(messages)) {
            MessageDao.onMessageSaved(message);
            ObserverDispatcher.notifyReceivedMessages(messages);
            ObserverDispatcher.notifyRecentContact(MessageHelper.toRecentContact(message));
            MessageNotifier.notifyMessages(new ArrayList<IMMessage>(messages));
        }
    }
}
