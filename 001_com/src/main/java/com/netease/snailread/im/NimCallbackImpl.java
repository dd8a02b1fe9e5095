package com.netease.snailread.im;

import com.netease.nim.uikit.NimUIKit;
import com.netease.snailread.analytics.EventTracker;

/**
 * 消息界面的操作交给应用的统计。
 */
public final class NimCallbackImpl implements NimUIKit.MaCallback {
    private static final NimCallbackImpl instance = new NimCallbackImpl();

    public static NimCallbackImpl getInstance() {
        return instance;
    }

    @Override
    public void onEvent(String eventId, String... params) {
        EventTracker.logEvent(eventId, params);
    }
}
