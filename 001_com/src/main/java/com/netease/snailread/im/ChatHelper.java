package com.netease.snailread.im;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.NimUIKit;

/**
 * 打开与某账号的私信会话。
 */
public final class ChatHelper {
    public static void startSession(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        NimUIKit.startP2PSession(context, account);
    }
}
