package com.netease.snailread.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.common.AppContext;

/**
 * 推送的设置（通知、声音、振动、角标开关）与未读计数（提醒页、通知提示、热门），保存在 "push_config" 设置中。
 * 开关默认打开；计数在收到推送时增加，看过后清零，登出时全部清零。
 */
public class PushConfig {
    static final String PREFS = "push_config";
    static final String KEY_NOTIFY = "notify_enabled";
    static final String KEY_SOUND = "sound_enabled";
    static final String KEY_VIBRATE = "vibrate_enabled";
    static final String KEY_BADGE = "badge_enabled";
    static final String KEY_PAGE_COUNT = "page_count";
    static final String KEY_TIP_COUNT = "tip_count";
    static final String KEY_HOT_COUNT = "hot_count";

    private static final PushConfig instance = new PushConfig();

    public static PushConfig getInstance() {
        return instance;
    }

    static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNotifyEnabled() {
        return prefs().getBoolean(KEY_NOTIFY, true);
    }

    public static boolean isSoundEnabled() {
        return prefs().getBoolean(KEY_SOUND, true);
    }

    public static boolean isVibrateEnabled() {
        return prefs().getBoolean(KEY_VIBRATE, true);
    }

    public static boolean isBadgeEnabled() {
        return prefs().getBoolean(KEY_BADGE, true);
    }

    public void setEnabled(String key, boolean enabled) {
        prefs().edit().putBoolean(key, enabled).apply();
    }

    /**
     * 提醒页与通知提示的未读总数
     */
    public int getTotalCount() {
        return getPageCount() + getTipCount();
    }

    public int getPageCount() {
        return prefs().getInt(KEY_PAGE_COUNT, 0);
    }

    public int getTipCount() {
        return prefs().getInt(KEY_TIP_COUNT, 0);
    }

    public int getHotCount() {
        return prefs().getInt(KEY_HOT_COUNT, 0);
    }

    public void setHotCount(int count) {
        prefs().edit().putInt(KEY_HOT_COUNT, Math.max(0, count)).apply();
    }

    public void addPageCount(int count) {
        prefs().edit().putInt(KEY_PAGE_COUNT, getPageCount() + count).apply();
    }

    public void addTipCount(int count) {
        prefs().edit().putInt(KEY_TIP_COUNT, getTipCount() + count).apply();
    }

    public void resetPage() {
        prefs().edit().putInt(KEY_PAGE_COUNT, 0).apply();
    }

    public void resetTip() {
        prefs().edit().putInt(KEY_TIP_COUNT, 0).apply();
    }

    /**
     * 所有计数清零（登出、登录失效时）
     */
    public void reset() {
        prefs().edit().putInt(KEY_PAGE_COUNT, 0).putInt(KEY_TIP_COUNT, 0).putInt(KEY_HOT_COUNT, 0).apply();
    }
}
