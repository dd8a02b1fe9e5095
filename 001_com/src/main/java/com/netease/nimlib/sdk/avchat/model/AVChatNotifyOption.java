package com.netease.nimlib.sdk.avchat.model;

import java.io.Serializable;

/**
 * 呼叫时的推送选项。
 */
public class AVChatNotifyOption implements Serializable {
    public String extendMessage;
    public String pushSound;
    public boolean apnsInuse = true;
    public String apnsContent;
    public boolean forceKeepCalling = true;
}
