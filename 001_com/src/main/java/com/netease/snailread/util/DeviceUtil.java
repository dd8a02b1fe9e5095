package com.netease.snailread.util;

import android.content.Context;
import android.os.Build;

/**
 * Device facts beyond ScreenUtils: the system the phone runs, its screen size, the network.
 */
public class DeviceUtil extends ScreenUtils {

    /** True on Meizu's Flyme, whose status bar needs its own handling. */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }

    /** {short side, long side} in pixels; see DeviceNetworkUtil.getScreenSize. */
    public static int[] getScreenSize(Context context) {
        return DeviceNetworkUtil.getScreenSize(context);
    }

    public static int dpToPx(Context context, float dp) {
        return JsonUtils.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return JsonUtils.dpToPx(context, dp);
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceNetworkUtil.isConnected(context);
    }
}
