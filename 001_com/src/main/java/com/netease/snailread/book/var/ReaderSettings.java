/*
 * Reads and writes reader preferences in the app's default SharedPreferences, one key per setting.
 * Turn page, theme, mask alpha, font size, text indent and status bar height are kept as strings
 * and parsed on read, with a fallback when the stored string is empty; the others use typed int,
 * boolean or long entries with a default. Every write goes through
 * SharedPreferencesCompat.applyOrCommit. getStatusBarHeight also caches the height it measures
 * under its own key, so later calls skip the lookup.
 */
package com.netease.snailread.book.var;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.netease.common.AppContext;
import com.netease.snailread.prefs.SharedPreferencesCompat;

import java.lang.reflect.Field;

public class ReaderSettings {

    private static final String SYS_KEY_TURNPAGE = "system_setting_turn_page";

    private static final String SYS_KEY_THEME = "system_setting_content_theme";
    private static final String SYS_KEY_ALPHA = "system_setting_mask_alpha";

    private static final String SYS_KEY_FONT_SIZE = "system_setting_font_size";

    /**
     * Written only by getStatusBarHeight as a pixel cache; there is no setter for it.
     */
    private static final String SYS_KEY_STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String SYS_KEY_TEXT_INDENT = "system_setting_text_indent";//文字缩进

    private static final String SYS_KEY_LINE_SPACE = "book_line_space";//阅读页行间距
    private static final String SYS_KEY_TURN_BY_VOLUME = "book_turn_by_volume";//音量键翻页
    private static final String SYS_KEY_FONT_FAMILY = "book_font_family";//阅读页字体Id
    private static final String SYS_KEY_READING_LIGHTNESS = "book_reading_lightness_key";
    private static final String SYS_KEY_READING_SHOW_ASK_ENTRY = "book_show_ask_entry";
    private static final String SYS_KEY_READING_SHOW_TIMER = "book_show_timer";
    private static final String SYS_KEY_READING_TURN_PAGE_OPPOSITE = "book_turn_page_opposite";
    private static final String SYS_KEY_READING_FLIP_DIRECTION = "book_flip_direction";
    private static final String SYS_KEY_READING_EYE_PROTECT_MODE = "book_eye_protect_mode";

    /**
     * An empty string, which getString returns for a missing key, gives 0; a stored non-numeric
     * string makes Integer.parseInt throw NumberFormatException.
     */
    public static int getTurnPage() {
        String turnPage = getString(SYS_KEY_TURNPAGE);
        if (turnPage == null || turnPage.length() == 0) {
            return 0;
        }
        return Integer.parseInt(turnPage);
    }

    public static void setTurnPage(int turnPage) {
        saveString(SYS_KEY_TURNPAGE, String.valueOf(turnPage));
    }

    /**
     * Falls back to 2 when nothing is stored.
     */
    public static int getContentTheme() {
        String theme = getString(SYS_KEY_THEME);
        if (theme == null || theme.length() == 0) {
            return 2;
        }
        return Integer.parseInt(theme);
    }

    public static void setContentTheme(int theme) {
        saveString(SYS_KEY_THEME, String.valueOf(theme));
    }

    /**
     * Falls back to 100 when nothing is stored.
     */
    public static int getMaskAlpha() {
        String alpa = getString(SYS_KEY_ALPHA);
        if (alpa == null || alpa.length() == 0) {
            return 100;
        }
        return Integer.parseInt(alpa);
    }

    public static void setMaskAlpha(int alpha) {
        saveString(SYS_KEY_ALPHA, String.valueOf(alpha));
    }

    /**
     * Falls back to 2 when nothing is stored.
     */
    public static int getFontSize() {
        String fontSize = getString(SYS_KEY_FONT_SIZE);
        if (fontSize == null || fontSize.length() == 0) {
            return 2;
        }
        return Integer.parseInt(fontSize);
    }

    public static void setFontSize(int fontSize) {
        saveString(SYS_KEY_FONT_SIZE, String.valueOf(fontSize));
    }

    /**
     * Defaults to true; no method in this class writes this key.
     */
    public static boolean isReadingLightness() {
        return getBoolean(SYS_KEY_READING_LIGHTNESS, true);
    }

    /**
     * Stored as the text "true" or "false"; Boolean.parseBoolean turns any other text into false,
     * and an empty value is false as well.
     */
    public static boolean isTextIndent() {
        String textIndent = getString(SYS_KEY_TEXT_INDENT);
        if (textIndent == null || textIndent.length() == 0) {
            return false;
        }
        return Boolean.parseBoolean(textIndent);
    }

    public static void setTextIndent(boolean value) {
        saveString(SYS_KEY_TEXT_INDENT, String.valueOf(value));
    }

    /**
     * Typed int entry with default 100, unlike the string-based settings above.
     */
    public static int getLineSpace() {
        return getInt(SYS_KEY_LINE_SPACE, 100);
    }

    public static void setLineSpace(int space) {
        saveInt(SYS_KEY_LINE_SPACE, space);
    }

    public static boolean isTurnByVolume() {
        return getBoolean(SYS_KEY_TURN_BY_VOLUME, true);
    }

    public static void setTurnByVolume(boolean value) {
        saveBoolean(SYS_KEY_TURN_BY_VOLUME, value);
    }

    public static boolean isShowAskEntry() {
        return getBoolean(SYS_KEY_READING_SHOW_ASK_ENTRY, true);
    }

    public static void setShowAskEntry(boolean value) {
        saveBoolean(SYS_KEY_READING_SHOW_ASK_ENTRY, value);
    }

    public static boolean isShowTimer() {
        return getBoolean(SYS_KEY_READING_SHOW_TIMER, true);
    }

    public static void setShowTimer(boolean value) {
        saveBoolean(SYS_KEY_READING_SHOW_TIMER, value);
    }

    public static boolean isTurnPageOpposite() {
        return getBoolean(SYS_KEY_READING_TURN_PAGE_OPPOSITE, false);
    }

    public static void setTurnPageOpposite(boolean value) {
        saveBoolean(SYS_KEY_READING_TURN_PAGE_OPPOSITE, value);
    }

    public static int getFlipDirection() {
        return getInt(SYS_KEY_READING_FLIP_DIRECTION, 0);
    }

    public static void setFlipDirection(int direction) {
        saveInt(SYS_KEY_READING_FLIP_DIRECTION, direction);
    }

    /**
     * Shows whether a direction was ever saved, which getFlipDirection cannot tell because it
     * returns 0 both for a missing key and for a stored 0.
     */
    public static boolean hasFlipDirection() {
        return hasKey(SYS_KEY_READING_FLIP_DIRECTION);
    }

    /**
     * -2 when no font has been chosen; any stored id is returned as is.
     */
    public static long getFontFamily() {
        return getLong(SYS_KEY_FONT_FAMILY, -2);
    }

    public static void setFontFamily(long id) {
        saveLong(SYS_KEY_FONT_FAMILY, id);
    }

    public static boolean isEyeProtectMode() {
        return getBoolean(SYS_KEY_READING_EYE_PROTECT_MODE, false);
    }

    public static void setEyeProtectMode(boolean value) {
        saveBoolean(SYS_KEY_READING_EYE_PROTECT_MODE, value);
    }

    /**
     * Returns the status bar height in pixels, trying the cached preference first, then the
     * framework's internal status_bar_height dimension via reflection, then an estimate of 25dp
     * (24dp for one device model checked through Build.MODEL) rounded up. Example: density 2.0
     * with the reflection failing gives ceil(25 * 2.0) = 50 px.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;

        //优先从配置中获取
        String statusHeight = getString(SYS_KEY_STATUS_BAR_HEIGHT);
        if (statusHeight != null && statusHeight.length() > 0) {
            statusBarHeight = Integer.parseInt(statusHeight);
        }

        // Only a negative value means no cache; a cached 0 is accepted and returned.
        if (statusBarHeight < 0) {
            // 获取status_bar_height资源的ID
            try {
                // Loads the internal R$dimen class to read the resource id of status_bar_height,
                // then resolves that id to pixels with getDimensionPixelSize.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int diemnId = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(diemnId);
            } catch (Exception e) {
                // Any failure in the reflection lands here; ceil rounds a fractional count up, so
                // density 1.5 gives 37.5 -> 38.
                statusBarHeight = (int) Math.ceil(25.0F * context.getResources().getDisplayMetrics().density);
                if (Build.MODEL.equals("M355")) {
                    statusBarHeight = (int) Math.ceil(24.0F * context.getResources().getDisplayMetrics().density);
                }
            }

            //存储到配置中
            saveString(SYS_KEY_STATUS_BAR_HEIGHT, statusBarHeight + "");
        }

        return statusBarHeight;
    }

    /**
     * Writes one string and hands the editor to SharedPreferencesCompat.applyOrCommit, which
     * decides how the edit is persisted.
     */
    protected static void saveString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit();
        editor.putString(key, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * Returns an empty string for a missing key, which is why the string-based getters test
     * length() == 0.
     */
    protected static String getString(String key) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        return setting.getString(key, "");
    }

    protected static void saveInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                .edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * SharedPreferences.getInt throws ClassCastException if the key holds a value of another type,
     * so typed and string entries must not share a key.
     */
    protected static int getInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getInt(key, defaultValue);
    }

    protected static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                .edit();
        editor.putBoolean(key, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    protected static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getBoolean(key, defValue);
    }

    protected static void saveLong(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                .edit();
        editor.putLong(key, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    protected static long getLong(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getLong(key, defaultValue);
    }

    /**
     * True for a value of any type under the key, whatever the value is.
     */
    protected static boolean hasKey(String key) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).contains(key);
    }
}
