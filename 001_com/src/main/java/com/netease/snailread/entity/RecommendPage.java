/*
 * One page of recommendations, either parsed from JSON together with its next-page URL or built
 * around a given list. Two flags, hasMore and the loading flag that isCache reports, change only
 * through their setters.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RecommendPage {
    private boolean hasMore;

    private String nextUrl;

    private List<RecommendWrapper> recommendWrappers;

    private boolean loading;

    public RecommendPage(JSONObject json) {
        if (json != null) {
            this.nextUrl = JsonUtils.getString(json, "nextUrl");
            JSONArray jsonArray = json.optJSONArray("recommendWrappers");
            // recommendWrappers stays null if the key is missing. Each element is built by
            // RecommendWrapper.fromJson and added as returned.
            if (jsonArray != null) {
                recommendWrappers = new ArrayList<RecommendWrapper>();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    recommendWrappers.add(RecommendWrapper.fromJson(jsonArray.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * Uses the given list as is and leaves nextUrl null.
     */
    public RecommendPage(List<RecommendWrapper> recommendWrappers) {
        this.recommendWrappers = recommendWrappers;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<RecommendWrapper> getRecommendWrappers() {
        return recommendWrappers;
    }

    /**
     * getNextCursor and getRecommends are aliases that return the same values as getNextUrl and
     * getRecommendWrappers.
     */
    public String getNextCursor() {
        return getNextUrl();
    }

    public List<RecommendWrapper> getRecommends() {
        return getRecommendWrappers();
    }

    /** True for a page read back from the cache while the fresh one loads. */
    public boolean isCache() {
        return loading;
    }
}
