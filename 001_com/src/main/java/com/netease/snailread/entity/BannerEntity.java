package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

/**
 * A welfare banner (free reading time and the like): a title, a picture and the page it opens.
 */
public class BannerEntity {

    private String title;
    private String iconUrl;
    private String imageUrl;
    private String url;

    /** A banner made on the device, e.g. from the server's welfare hint. */
    public BannerEntity(String title, String imageUrl, String url) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    /** A null object leaves every field null. */
    public BannerEntity(JSONObject json) {
        if (json != null) {
            title = JsonUtils.getString(json, "title");
            iconUrl = JsonUtils.getString(json, "iconUrl");
            imageUrl = JsonUtils.getString(json, "imageUrl");
            url = JsonUtils.getString(json, "url");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    /** The page the banner opens; the same as getUrl. */
    public String getLinkUrl() {
        return url;
    }
}
