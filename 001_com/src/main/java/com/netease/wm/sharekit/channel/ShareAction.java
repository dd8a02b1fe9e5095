package com.netease.wm.sharekit.channel;

import com.netease.wm.sharekit.model.ShareInfo;

/**具体分享方式、动作事件*/
public interface ShareAction {
    /**分享到聊天会话*/
    String sendToSession(ShareInfo info);

    /**分享到朋友圈*/
    String sendToTimeline(ShareInfo info);
}
