/*
 * Static helpers over the default SharedPreferences: two display flags that default to true, and a
 * status bar height that is worked out once and then stored as a string. All writes go through
 * EditorCompat.applyOrCommit.
 */
package com.netease.commonreader.preference;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

public class ReaderPrefs {

    public static void setShowText(Context context, boolean show) {
        putBoolean(context, "show_text_value", show);
    }

    public static boolean isShowText(Context context) {
        return getBoolean(context, "show_text_value", true);
    }

    public static void setShowControls(Context context, boolean show) {
        putBoolean(context, "show_controls_value", show);
    }

    public static boolean isShowControls(Context context) {
        return getBoolean(context, "show_controls_value", true);
    }

    public static int getStatusBarHeight(Context context) {
        // -1 stands for not known yet; an empty stored string and a negative stored number both
        // lead to the value being worked out again.
        int height = -1;
        String stored = getString(context, "status_bar_height");
        if (stored != null && stored.length() > 0) {
            height = Integer.parseInt(stored);
        }
        if (height < 0) {
            try {
                // Reads the platform's internal status_bar_height dimension id by reflection, then
                // converts it to pixels through the app's resources.
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimens = dimenClass.newInstance();
                Field field = dimenClass.getField("status_bar_height");
                int resourceId = Integer.parseInt(field.get(dimens).toString());
                height = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                // Used when the reflective lookup fails: 25 dp rounded up, so density 2.0 gives 50
                // px and 1.5 gives 38 px (37.5 rounded up); model M355 uses 24 dp instead.
                height = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
                if (Build.MODEL.equals("M355")) {
                    height = (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
                }
            }
            // Stored as a string, so the next call reads it back through getString and skips the
            // lookup.
            putString(context, "status_bar_height", height + "");
        }
        return height;
    }

    protected static void putBoolean(Context context, String key, boolean value) {
        EditorCompat.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value));
    }

    protected static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    protected static void putString(Context context, String key, String value) {
        EditorCompat.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value));
    }

    protected static String getString(Context context, String key) {
        // A missing key returns an empty string rather than null, which getStatusBarHeight treats
        // as not stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

}
