/*
 * Value object for one system notice read from JSON. NoticeRecentContact uses its title as the
 * preview text and its updateTime as the time. The empty constructor leaves every field at its
 * default: numbers 0 and strings null.
 */
package com.netease.snailread.entity.base;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class Notice {

    private long messageId;
    private String title;
    private String summary;
    private long createTime;
    private long updateTime;
    private long startTime;
    private String resourceType;
    private String resource;
    private String imageUrl;

    public Notice() {

    }

    public Notice(JSONObject jsonObject) {
        // Only the JSON constructor rejects null, with a RuntimeException.
        if (jsonObject == null) {
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        // Id and time fields use optLong and are 0 when absent; string fields are read through
        // JsonUtils.getString.
        messageId = jsonObject.optLong("messageId");
        title = JsonUtils.getString(jsonObject, "title");
        summary = JsonUtils.getString(jsonObject, "summary");
        createTime = jsonObject.optLong("createTime");
        updateTime = jsonObject.optLong("updateTime");
        startTime = jsonObject.optLong("startTime");
        resourceType = JsonUtils.getString(jsonObject, "resourceType");
        resource = JsonUtils.getString(jsonObject, "resource");
        imageUrl = JsonUtils.getString(jsonObject, "imageUrl");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getResource() {
        return resource;
    }

    public String getResourceType() {
        return resourceType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
