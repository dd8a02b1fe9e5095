package com.netease.snailread.skin.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen skin (its name, plug-in package and resource suffix) across starts.
 */
public class SkinStore {
    private static final String PREFS_NAME = "skin_prefs";
    private static final String KEY_NAME = "skin_name";
    private static final String KEY_PACKAGE = "skin_package";
    private static final String KEY_SUFFIX = "skin_suffix";

    private final SharedPreferences prefs;

    public SkinStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getName() {
        return prefs.getString(KEY_NAME, null);
    }

    public void setName(String name) {
        prefs.edit().putString(KEY_NAME, name).apply();
    }

    public String getPackage() {
        return prefs.getString(KEY_PACKAGE, null);
    }

    public void setPackage(String skinPackage) {
        prefs.edit().putString(KEY_PACKAGE, skinPackage).apply();
    }

    /**
     * Empty when no suffix was stored.
     */
    public String getSuffix() {
        return prefs.getString(KEY_SUFFIX, "");
    }

    public void setSuffix(String suffix) {
        prefs.edit().putString(KEY_SUFFIX, suffix).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
