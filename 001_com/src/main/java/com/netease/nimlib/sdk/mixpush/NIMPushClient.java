package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

/**
 * 推送通知点击的入口：应用注册处理者，通知被点击时交给它。
 */
public class NIMPushClient {
    private static MixPushMessageHandler messageHandler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler handler) {
        messageHandler = handler;
    }

    public static MixPushMessageHandler getPushMessageHandler() {
        return messageHandler;
    }

    /**
     * 通知被点击：交给应用注册的处理者，没有处理者时返回 false
     */
    public static boolean onNotificationClicked(Context context, Map<String, String> payload) {
        MixPushMessageHandler handler = messageHandler;
        return handler != null && handler.onNotificationClicked(context, payload);
    }
}
