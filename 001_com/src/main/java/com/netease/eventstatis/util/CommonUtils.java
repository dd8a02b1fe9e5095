package com.netease.eventstatis.util;

import android.content.Context;
import android.os.Build;

/**
 * Device and app facts used in the statistics user agent, and reading the point file.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static String getAppVersionName(Context context) {
        return EventStatisUtils.getAppVersionName(context);
    }

    public static String getAppVersionCode(Context context) {
        return EventStatisUtils.getAppBuild(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The screen size, e.g. "1080*1920". */
    public static String getDeviceDescription(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatformDescription() {
        return Build.MANUFACTURER;
    }

    /** The point file, read from the app's assets; null when missing. */
    public static String readFile(Context context, String fileName) {
        return EventStatisUtils.readAssetFile(context, fileName);
    }

    public static String getDeviceId(Context context) {
        return EventStatisUtils.getDeviceId(context);
    }

    public static void log(String msg) {
        EventStatisUtils.log(msg);
    }
}
