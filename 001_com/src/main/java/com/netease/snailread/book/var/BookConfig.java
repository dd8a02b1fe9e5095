package com.netease.snailread.book.var;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.netease.common.AppContext;

/**
 * The reading screen's settings, read through the reader settings store: theme, brightness, font
 * level, page turning and the system bar sizes it lays out around. The night mode and automatic
 * brightness switches are kept here.
 */
public class BookConfig {
    private static final String PREFS = "book_config";
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final String KEY_AUTO_BRIGHTNESS = "auto_brightness";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The theme number, 0 to 4. */
    public static int getTheme(Context context) {
        return ReaderSettings.getContentTheme();
    }

    public static boolean isNightMode(Context context) {
        return prefs(context).getBoolean(KEY_NIGHT_MODE, false);
    }

    public static void setNightMode(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_NIGHT_MODE, on).apply();
    }

    /** Brightness 0 to 100. */
    public static int getBrightness(Context context) {
        return ReaderSettings.getMaskAlpha();
    }

    public static void setBrightness(Context context, int brightness) {
        ReaderSettings.setMaskAlpha(brightness);
    }

    public static boolean isAutoBrightness(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_BRIGHTNESS, false);
    }

    public static void setAutoBrightness(Context context, boolean auto) {
        prefs(context).edit().putBoolean(KEY_AUTO_BRIGHTNESS, auto).apply();
    }

    /** Whether the screen stays lit while reading. */
    public static boolean isKeepScreenOn(Context context) {
        return ReaderSettings.isReadingLightness();
    }

    public static boolean isTextIndentEnabled(Context context) {
        return ReaderSettings.isTextIndent();
    }

    public static int getFontLevel(Context context) {
        return ReaderSettings.getFontSize();
    }

    /** The page turn mode (3 is simulation). */
    public static int getPageTurnMode(Context context) {
        return ReaderSettings.getTurnPage();
    }

    /** The page animation: 0 cover, 1 curl, 2 slide, 3 simulation. */
    public static int getPageAnimation(Context context) {
        return ReaderSettings.getTurnPage();
    }

    public static int getStatusBarHeight(Context context) {
        return ReaderSettings.getStatusBarHeight(context);
    }

    /** The height of the navigation bar (or its width in landscape), 0 when the device has none. */
    public static int getNavigationBarHeight(boolean landscape) {
        Resources res = AppContext.getContext().getResources();
        int id = res.getIdentifier(landscape ? "navigation_bar_height_landscape" : "navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
