/*
 * Holds a search hint's title, placeholder text and target URL read from JSON. A null object
 * leaves all three null, and a missing key gives an empty string.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class SearchHint {

    private String title;
    private String placeholder;
    private String targetUrl;

    public SearchHint(JSONObject json) {
        if (json != null) {
            title = json.optString("title");
            placeholder = json.optString("placeholder");
            targetUrl = json.optString("targetUrl");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
