package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * 消息附件，按 JSON 收发与保存。
 */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
