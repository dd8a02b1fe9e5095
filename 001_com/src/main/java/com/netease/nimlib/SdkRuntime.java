package com.netease.nimlib;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;

/**
 * SDK 运行时状态：context、appKey、配置、当前登录账号与在线状态。
 */
public final class SdkRuntime {
    private static String appKey;
    private static SDKOptions options;
    private static volatile String account;
    private static volatile StatusCode status = StatusCode.UNLOGIN;
    private static boolean notificationEnabled = true;

    public static void init(Context context, String key, SDKOptions sdkOptions) {
        SdkContext.setContext(context);
        appKey = key;
        options = sdkOptions;
    }

    public static Context getContext() {
        return SdkContext.getContext();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String value) {
        account = value;
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static void setStatus(StatusCode value) {
        status = value;
    }

    public static boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }
}
