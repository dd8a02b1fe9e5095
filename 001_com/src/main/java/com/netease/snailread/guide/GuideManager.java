package com.netease.snailread.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.common.AppContext;

/**
 * Remembers which newbie guides a reader has seen, per signed-in user: a guide shows until
 * markShown is called for its key.
 */
public class GuideManager {
    private static GuideManager instance;
    private String userId = "";

    public static synchronized GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId != null ? userId : "";
    }

    public boolean shouldShow(String key) {
        return !getPrefs().getBoolean(userId + "_" + key, false);
    }

    public void markShown(String key) {
        getPrefs().edit().putBoolean(userId + "_" + key, true).apply();
    }

    private SharedPreferences getPrefs() {
        return AppContext.get().getSharedPreferences("guide_config", Context.MODE_PRIVATE);
    }
}
