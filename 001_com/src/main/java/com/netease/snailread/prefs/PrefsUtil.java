package com.netease.snailread.prefs;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes through SharedPreferencesCompat.
 */
public class PrefsUtil {

    public static boolean save(SharedPreferences.Editor editor) {
        return SharedPreferencesCompat.applyOrCommit(editor);
    }
}
