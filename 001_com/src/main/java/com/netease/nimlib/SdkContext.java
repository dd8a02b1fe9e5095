package com.netease.nimlib;

import android.content.Context;

/**
 * 持有 SDK 初始化时的 Application context。
 */
public final class SdkContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    static void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }
}
