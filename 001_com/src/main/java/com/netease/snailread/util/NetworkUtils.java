package com.netease.snailread.util;

import android.content.Context;

/**
 * Whether the device is online; see DeviceNetworkUtil.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceNetworkUtil.isConnected(context);
    }
}
