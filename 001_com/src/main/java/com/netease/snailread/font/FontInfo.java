/*
 * Holds one font's metadata and local state. parseFromJson fills the id, size, default flag, name,
 * zip URL and image URL from a JSON object, and callers set path, downloaded and state through
 * setters. createSystemFont builds the built-in entry, and FontManager checks its isSystem flag to
 * fall back to platform faces.
 */
package com.netease.snailread.font;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

/**
 * 字体信息对象<br>
 */
public class FontInfo {
    private long id;
    private String name;
    private long size;
    private boolean downloaded;
    private String zipUrl;
    private String imageUrl;
    private String path;
    private int state;
    /**
     * Only createSystemFont sets this and there is no setter, so fonts built by parseFromJson are
     * never system fonts.
     */
    private boolean system;
    private boolean isDefaultFlag;

    /**
     * A null object gives null. A missing id or size reads as 0 through optLong, and a missing
     * default key reads as false.
     */
    public static FontInfo parseFromJson(JSONObject fontJson) {
        FontInfo fontInfo = null;
        if (fontJson != null) {
            fontInfo = new FontInfo();
            fontInfo.setId(fontJson.optLong("id"));
            fontInfo.setSize(fontJson.optLong("size"));
            fontInfo.setDefault(fontJson.optBoolean("default", false));
            fontInfo.setName(JsonUtils.optString(fontJson, "name"));
            fontInfo.setZipUrl(JsonUtils.optString(fontJson, "zipUrl"));
            fontInfo.setImageUrl(JsonUtils.optString(fontJson, "imageUrl"));
        }
        return fontInfo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isDefault() {
        return isDefaultFlag;
    }

    /**
     * Stored in isDefaultFlag, which parseFromJson fills from the JSON key default.
     */
    public void setDefault(boolean isDefault) {
        isDefaultFlag = isDefault;
    }

    /**
     * The system entry uses id -1 and is marked downloaded and not default. No zip URL or path is
     * set on it.
     */
    public static FontInfo createSystemFont() {
        FontInfo font = new FontInfo();
        font.setId(-1);
        font.setDownloaded(true);
        font.setName("系统字体");
        font.system = true;
        font.isDefaultFlag = false;
        return font;
    }

}
