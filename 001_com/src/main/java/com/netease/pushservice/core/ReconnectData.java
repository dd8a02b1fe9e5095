package com.netease.pushservice.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个域在重连时要带给服务器的数据：已绑定的用户（及其最后收到定向消息的时间）与签名，
 * 最后收到的广播、附件消息的时间。
 */
public class ReconnectData {
    private Map<String, String> users = new HashMap<String, String>();
    private Map<String, String> signatures = new HashMap<String, String>();
    private String broadcast = "0";
    private String attachment = "0";

    public Map<String, String> getUsers() {
        return users;
    }

    public void setUsers(Map<String, String> users) {
        this.users = users;
    }

    public Map<String, String> getSignatures() {
        return signatures;
    }

    public void setSignatures(Map<String, String> signatures) {
        this.signatures = signatures;
    }

    public String getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
