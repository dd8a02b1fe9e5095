/*
 * Single shared holder of the current font and the Typeface objects built from its files.
 * setCurrentFont records a FontInfo and, for a non-system font, rescans that font's directory into
 * fontPaths, which maps file-name stems to absolute paths, and empties typefaceCache. getTypeface
 * and getPrimaryTypeface turn tags into Typefaces on demand and cache each one. They fall back to
 * the platform default or bold face when only the system font is selected or a file cannot be
 * loaded.
 */
package com.netease.snailread.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.FileUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体管理类<br>
 * 主字体文件名为main；只有一个字体文件时，该文件即为主字体。<br>
 */
public class FontManager {
    /**
     * 主字体
     */
    private static final String FONT_PRIMARY_KEY = "font_primary_key";
    /**
     * Created lazily by getInstance. The constructor's scan finds nothing, because currentFont is
     * still null at that point.
     */
    private static FontManager ins = null;
    /**
     * 当前使用的字体
     */
    private FontInfo currentFont;
    private Typeface defaultTypeface = null;//默认字体
    private Typeface boldTypeface = null; //粗体
    private Typeface loraTypeface = null; //lora 字体
    //字体的路径
    private Map<String, String> fontPaths = new HashMap<>();
    /**
     * Holds faces built from fontPaths keyed by tag, plus the primary face under FONT_PRIMARY_KEY.
     * Each rescan empties it, so faces of an earlier font are not reused.
     */
    private Map<String, Typeface> typefaceCache = new HashMap<>();

    private FontManager() {
        loadFontFiles();
    }

    public static FontManager getInstance() {
        if (ins == null) {
            ins = new FontManager();
        }
        return ins;
    }

    /**
     * info must not be null. Selecting the system font skips the rescan, so fontPaths keeps the
     * old entries, but isSystemFontOnly makes both lookup methods ignore them.
     */
    public void setCurrentFont(FontInfo info) {
        currentFont = info;
        //重新加载字体文件
        if (!info.isSystem()) {
            loadFontFiles();
        }
    }

    public FontInfo getCurrentFont() {
        return currentFont;
    }

    /**
     * Each zip URL gets its own directory, named by its digest, under the fonts cache path. The
     * returned path ends with a slash.
     */
    public static String getFontDir(String url) {
        return CacheManager.getFontsPath() + CryptoUtils2.digest(url) + "/";
    }

    /**
     * 根据标签获取字体<br>
     *
     * @return 如果无法获取，返回主字体或系统默认字体
     */
    public Typeface getTypeface(String tag) {
        if (TextUtils.isEmpty(tag) || isSystemFontOnly()) {
            return getDefaultTypeface();
        }
        Typeface typeface = null;
        // The three generic family names map straight to platform faces without touching any file.
        if (tag.equals("monospace")) {
            typeface = Typeface.MONOSPACE;
        } else if (tag.equals("sans-serif")) {
            typeface = Typeface.SANS_SERIF;
        } else if (tag.equals("serif")) {
            typeface = Typeface.SERIF;
        } else if (fontPaths.containsKey(tag)) {
            // Tags are file-name stems from loadFontFiles, so Bold.ttf is found under Bold. A face
            // is built once and then served from typefaceCache, and a failed build is not cached,
            // so the next call tries again.
            String path = fontPaths.get(tag);
            typeface = typefaceCache.get(tag);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromFile(path);
                    if (typeface != null) {
                        typefaceCache.put(tag, typeface);
                    }
                } catch (Exception e) {
                    Logger.error("SrFontManager", "获取字体异常: " + path + "  异常信息:" + e.getMessage());
                }
            }
            if (typeface != null) {
                return typeface;
            }
        }
        // An unknown tag or a file that failed to load falls back to the primary face.
        if (typeface == null) {
            typeface = getPrimaryTypeface(false);
        }
        return typeface;
    }

    //是否只有系统字体
    private boolean isSystemFontOnly() {
        if (currentFont != null && !currentFont.isSystem()) {
            return false;
        }
        return true;
    }

    /**
     * 获取主要字体。<br>
     * 如果只有系统字体，则返回默认字体。
     *
     * @return Typeface
     */
    public Typeface getPrimaryTypeface(boolean forBold) {
        if (isSystemFontOnly()) {
            if (forBold) {
                return getBoldTypeface();
            } else {
                return getDefaultTypeface();
            }
        }

        //如果主字体不为null，则直接返回
        if (typefaceCache.containsKey(FONT_PRIMARY_KEY)) {
            // Once built, the primary face is served from the cache until the next rescan clears
            // it.
            return typefaceCache.get(FONT_PRIMARY_KEY);
        }

        if (fontPaths.size() <= 0) {
            if (forBold) {
                return getBoldTypeface();
            } else {
                return getDefaultTypeface();
            }
        }

        Typeface typeface;
        //获取主要字体
        for (String path : fontPaths.values()) {
            // With exactly one file, that file is used whatever its name. With several files, only
            // one named main is tried. HashMap order is unspecified, and if nothing loads, the
            // method falls back without caching, so later calls try again.
            String name = FileUtil2.getFileName(path);
            if (fontPaths.size() == 1 || name.equalsIgnoreCase("main")) {
                try {
                    typeface = Typeface.createFromFile(path);
                    if (typeface != null) {
                        typefaceCache.put(FONT_PRIMARY_KEY, typeface);
                        return typeface;
                    }
                } catch (Exception e) {
                    Logger.error("SrFontManager", "获取主字体异常: " + path + "  异常信息:" + e.getMessage());
                }

            }
        }

        if (forBold) {
            return getBoldTypeface();
        } else {
            return getDefaultTypeface();
        }
    }

    /**
     * 获取默认字体
     *
     * @return Typeface
     */
    public Typeface getDefaultTypeface() {
        if (defaultTypeface != null) {
            return defaultTypeface;
        }
        defaultTypeface = Typeface.DEFAULT;
        return defaultTypeface;
    }

    /**
     * 获取粗体
     *
     * @return Typeface
     */
    public Typeface getBoldTypeface() {
        if (boldTypeface != null) {
            return boldTypeface;
        }
        boldTypeface = Typeface.DEFAULT_BOLD;
        return boldTypeface;
    }

    /**
     * 获取Lora字体
     *
     * @return Typeface
     */
    public Typeface getLoraTypeface() {
        if (loraTypeface != null) {
            return loraTypeface;
        }
        // Loaded from the app's assets on first use and kept for later calls.
        loraTypeface = Typeface.createFromAsset(
                AppContext.getContext().getAssets(),
                "fonts/Lora-Regular.ttf");
        return loraTypeface;
    }

    /**
     * 加载字体所有文件
     */
    private void loadFontFiles() {
        // Both maps are emptied first, so a missing font or directory leaves nothing from the
        // previous font behind.
        fontPaths.clear();
        typefaceCache.clear();
        if (currentFont == null) {
            return;
        }

        String dir = getFontDir(currentFont.getZipUrl());
        File path = new File(dir);
        // When the directory for this zip URL is missing, both maps stay empty and every lookup
        // falls through to the default or bold face.
        if (!path.exists()) {
            return;
        }
        File[] files = path.listFiles(new FontFileFilter(this));
        Logger.debug("SrFontManager", "加载字体名: " + currentFont.getName());
        if (files != null) {
            for (File file : files) {
                String tag = file.getName();
                Logger.debug("SrFontManager", "包含文件: " + tag);
                // The tag is the text before the first dot: main.ttf becomes main and a.b.ttf
                // becomes a, while a name starting with a dot keeps its full name. Files sharing a
                // stem, such as x.ttf and x.otf, share one key, and the one listed later wins.
                if (tag.indexOf(".") > 0) {
                    tag = tag.substring(0, tag.indexOf("."));
                }
                fontPaths.put(tag, file.getAbsolutePath());
            }
        }
    }
}
