package com.netease.snailread.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colours for the screens: the app's pages use a light bar with dark icons; pages with
 * a picture at the top draw under a transparent bar.
 */
public class StatusBarUtils {

    /** The status bar colour of the app's ordinary pages. */
    public static final int DEFAULT_COLOR = Color.WHITE;

    /** Sets the bar's colour; a light colour gets dark icons. */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setLightIcons(window, !isLight(color));
    }

    private static boolean isLight(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance >= 160;
    }

    private static void setLightIcons(Window window, boolean lightIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightIcons) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** The ordinary page style. */
    public static void applyStyle(Activity activity) {
        setStatusBarColor(activity, DEFAULT_COLOR);
    }

    public static void apply(Activity activity) {
        applyStyle(activity);
    }

    public static void applyTint(Activity activity) {
        applyStyle(activity);
    }

    public static void applyStatusBar(Activity activity) {
        applyStyle(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        applyStyle(activity);
    }

    /**
     * The page draws under the status bar, which takes the given colour (0 for transparent); the
     * top bar is moved down by the bar's height so that it stays clear of it.
     */
    public static void applyStatusBar(Activity activity, int color, View topBar) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (topBar != null) {
            topBar.setPadding(topBar.getPaddingLeft(),
                    topBar.getPaddingTop() + ScreenUtils.getStatusBarHeight(activity),
                    topBar.getPaddingRight(), topBar.getPaddingBottom());
        }
    }
}
