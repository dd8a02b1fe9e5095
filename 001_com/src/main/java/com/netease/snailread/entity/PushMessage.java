/*
 * Parses a push message. The top level holds the message ID, user, type and timestamp, and the
 * nested "message" object holds content, alert, count and cut-off policy. Only alert and content
 * have getters, and toString prints the ID, type, content and alert.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class PushMessage {
    private String msgId;
    private String user;
    private int type;
    private long timestamp;
    private String content;
    private String alert;
    private int count;
    private int cutOffPolicy;

    public PushMessage(JSONObject msg) {
        if (msg == null) {
            // A null object is rejected with a RuntimeException before any field is read.
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        msgId = JsonUtils.getString(msg, "msgId");
        user = JsonUtils.getString(msg, "user");
        type = msg.optInt("type");
        timestamp = msg.optLong("timestamp");

        JSONObject messageObj = msg.optJSONObject("message");
        // Without a "message" object, content and alert stay null and count and cutOffPolicy stay
        // 0.
        if (messageObj != null) {
            content = JsonUtils.getString(messageObj, "content");
            alert = JsonUtils.getString(messageObj, "alert");
            count = messageObj.optInt("count");
            cutOffPolicy = messageObj.optInt("cutOffPolicy");
        }
    }

    public String getAlert() {
        return alert;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "{" + msgId + ": Type=" + type + ", Content='" + content + ", Alert=" + alert + "}";
    }
}
