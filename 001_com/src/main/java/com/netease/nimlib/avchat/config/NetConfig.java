package com.netease.nimlib.avchat.config;

/**
 * 一次通话的网络配置：频道名、推送内容，及服务器下发的中转、代理与各类可选参数。
 */
public class NetConfig {
    private String channelName;
    private String pushContent;
    private String turn;
    private String proxy;
    private String netOptionalParam;
    private String audioOptionalParam;
    private String videoOptionalParam;
    private boolean serverRecordEnabled;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getTurn() {
        return turn;
    }

    public String getProxy() {
        return proxy;
    }

    public String getNetOptionalParam() {
        return netOptionalParam;
    }

    public String getAudioOptionalParam() {
        return audioOptionalParam;
    }

    public String getVideoOptionalParam() {
        return videoOptionalParam;
    }

    public boolean isServerRecordEnabled() {
        return serverRecordEnabled;
    }

    public void setServerRecordEnabled(boolean enabled) {
        serverRecordEnabled = enabled;
    }
}
