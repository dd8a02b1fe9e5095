/*
 * Returns the JSON file name for the current skin: "gold_like_data.json" when SkinManager reports
 * the name "golden", and "red_like_data.json" for any other name, including null.
 */
package com.netease.snailread.analytics;

import com.netease.snailread.skin.SkinManager;

public class SkinDataPath {
    public static String getSkinDataFile() {
        String skinDataFile;
        if (SkinManager.getInstance().getSkinName() != null && SkinManager.getInstance().getSkinName().equals("golden")) {
            skinDataFile = "gold_like_data.json";
        } else {
            skinDataFile = "red_like_data.json";
        }
        return skinDataFile;
    }
}
