package com.netease.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.common.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * App, device and network facts for the exception report client.
 */
public final class CommonUtil {
    /** Network types: none, wifi, mobile. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private CommonUtil() {
    }

    public static String getAppVersion(Context context) {
        return CommonUtils.getVersionName(context);
    }

    public static String getDeviceId(Context context) {
        return CommonUtils.getDeviceId(context);
    }

    public static String readStream(InputStream in) throws IOException {
        return CommonUtils.readStream(in);
    }

    /** NETWORK_WIFI (1) on wifi, NETWORK_MOBILE on any other connection, NETWORK_NONE offline. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
