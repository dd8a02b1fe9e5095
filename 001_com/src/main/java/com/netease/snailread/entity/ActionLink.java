/*
 * Holds a link's title, label and target URL read from JSON; a null object leaves all three null,
 * and a missing key gives an empty string because optString defaults to "".
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class ActionLink {

    private String title;
    private String label;
    private String targetUrl;

    public ActionLink(JSONObject json) {
        if (json != null) {
            title = json.optString("title");
            label = json.optString("label");
            targetUrl = json.optString("targetUrl");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
