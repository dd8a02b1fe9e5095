/*
 * Carries the single millisecond time tag delivered through the createChannelByName future; it is
 * Serializable and changes only through its setter.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;

import java.io.Serializable;

public final class ChannelInfo implements AVChatChannelInfo, Serializable {
    private long timetagMs;

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo
    public final long getTimetagMs() {
        return this.timetagMs;
    }

    public final void setTimetagMs(long timetagMs) {
        this.timetagMs = timetagMs;
    }
}
