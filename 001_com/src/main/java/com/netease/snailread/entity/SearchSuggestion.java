/*
 * Holds one suggested search word and its target URL. The argument is marked @NonNull and is read
 * without a check, and missing keys give empty strings.
 */
package com.netease.snailread.entity;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class SearchSuggestion {

    private String targetUrl;
    private String word;

    public SearchSuggestion(@NonNull JSONObject json) {
        targetUrl = json.optString("targetUrl");
        word = json.optString("word");
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getWord() {
        return word;
    }
}
