/*
 * Skin helpers: a null-or-empty string check and the mapping from an internal skin key to its
 * display name in string resources.
 */
package com.netease.snailread.skin;

import android.content.res.Resources;
import android.text.TextUtils;

import com.netease.snailread.R;

public class SkinUtils {
    /**
     * The "no skin" state is represented by null, and the alias refers to the same null.
     */
    public static final String NO_SKIN = null;
    public static final String NO_SKIN_ALIAS = NO_SKIN;

    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    public static String getSkinName(Resources resources, String name) {
        String skinName;
        // A null or empty name is treated as "red". Because the default case shares the red
        // branch, only "golden" gives the gold name, and any other key gives the brand name.
        if (TextUtils.isEmpty(name)) {
            name = "red";
        }
        switch (name) {
            case "golden":
                skinName = resources.getString(R.string.app_skin_name_gold);
                break;
            case "red":
            default:
                skinName = resources.getString(R.string.app_skin_name_brand);
                break;
        }
        return skinName;
    }
}
