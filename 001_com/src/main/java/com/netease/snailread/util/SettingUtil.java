package com.netease.snailread.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.common.AppContext;

/**
 * The reader's own settings, kept in the default preferences: fetching the next chapters ahead
 * (on by default), downloading the whole book (off by default), and the picture viewer's controls
 * (BookImageView writes "show_controls_value").
 */
public class SettingUtil {

    public static final String KEY_PREFETCH = "reader_prefetch";
    public static final String KEY_DOWNLOAD_ALL = "reader_download_all";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isPrefetchEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PREFETCH, true);
    }

    public static boolean isDownloadAllEnabled(Context context) {
        return prefs(context).getBoolean(KEY_DOWNLOAD_ALL, false);
    }

    /** True when the user hid the picture viewer's zoom controls last time. */
    public static boolean isZoomControlHidden() {
        return !prefs(AppContext.getContext()).getBoolean("show_controls_value", true);
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceNetworkUtil.isConnected(context);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        return DeviceNetworkUtil.getScreenSize(context);
    }
}
