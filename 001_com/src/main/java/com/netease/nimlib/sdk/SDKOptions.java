package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * NIMClient.init 的配置项。
 */
public class SDKOptions {
    public String appKey;

    public StatusBarNotificationConfig statusBarNotificationConfig;

    public UserInfoProvider userInfoProvider;

    public String sdkStorageRootPath;

    public ServerAddresses serverConfig;

    public static final SDKOptions DEFAULT = new SDKOptions();
}
