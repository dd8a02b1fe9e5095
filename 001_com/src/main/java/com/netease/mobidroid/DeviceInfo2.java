package com.netease.mobidroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id and connection type for the tracker.
 */
final class DeviceInfo2 {
    private static final String PREFS = "mobidroid";
    private static final String KEY_UDID = "udid";

    private DeviceInfo2() {
    }

    /** The Android id when there is one, else a random id kept in the tracker's preferences. */
    static String getUdid(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(id)) {
            id = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UDID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_UDID, id).apply();
            }
        }
        return id;
    }

    /** "wifi", "mobile", "other" or "none". */
    static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
