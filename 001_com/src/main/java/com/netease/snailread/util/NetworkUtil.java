package com.netease.snailread.util;

import android.content.Context;

/**
 * Whether the device is online, under the name some screens use; see NetworkUtil2.
 */
public class NetworkUtil extends NetworkUtil2 {

    public static boolean isNetworkConnected(Context context) {
        return isNetworkConnected();
    }
}
