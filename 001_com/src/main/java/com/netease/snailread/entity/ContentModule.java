/*
 * Describes one content module (ID, title, description, image URL, type string and attach info)
 * read from JSON. Only the ID and type have getters, and ContentSection uses the type to choose
 * how to parse its entries.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class ContentModule {

    private long moduleId;
    private String title;
    private String description;
    private String imageUrl;
    private String type;
    private String attachInfo;

    public ContentModule(final JSONObject json) {
        // A null object leaves moduleId at 0 and every string null, so getType then returns null.
        if (json != null) {
            moduleId = json.optLong("moduleId");
            title = JsonUtils.getString(json, "title");
            description = JsonUtils.getString(json, "description");
            imageUrl = JsonUtils.getString(json, "imageUrl");
            type = JsonUtils.getString(json, "type");
            attachInfo = JsonUtils.getString(json, "attachInfo");
        }
    }

    public long getModuleId() {
        return moduleId;
    }

    public String getType() {
        return type;
    }

}
