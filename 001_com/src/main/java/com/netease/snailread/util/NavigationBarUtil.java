package com.netease.snailread.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * The height of the system's navigation bar, 0 when the device has none.
 */
public class NavigationBarUtil {

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !res.getBoolean(showId)) {
            return 0;
        }
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
