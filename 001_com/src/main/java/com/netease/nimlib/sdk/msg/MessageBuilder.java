package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.message.MessageImpl;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.util.IdUtil;

import java.io.File;

/**
 * 创建待发送的消息。
 */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        MessageImpl message = createOutMessage(sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        MessageImpl message = createOutMessage(sessionId, sessionType, MsgTypeEnum.image);
        FileAttachment attachment = new FileAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setDisplayName(displayName);
        message.setAttachment(attachment);
        message.setContent(displayName);
        return message;
    }

    private static MessageImpl createOutMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        MessageImpl message = new MessageImpl();
        message.setUuid(IdUtil.newId());
        message.setSessionId(sessionId);
        message.setSessionType(sessionType);
        message.setFromAccount(SdkRuntime.getAccount());
        message.setDirect(MsgDirectionEnum.Out);
        message.setStatus(MsgStatusEnum.sending);
        message.setMsgType(type);
        message.setTime(System.currentTimeMillis());
        return message;
    }
}
