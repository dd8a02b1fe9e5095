/*
 * Parses a page of ranked books by building one RankBookEntry from each element of "moreEntries",
 * together with the next page URL.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ContentRankResult {
    private String nextUrl;
    private List<RankBookEntry> rankEntries;

    public ContentRankResult(JSONObject json) {
        if (json != null) {
            this.nextUrl = JsonUtils.getString(json, "nextUrl");
            JSONArray jsonArray = json.optJSONArray("moreEntries");
            // Without that array rankEntries stays null, so callers must treat a null list as no
            // entries rather than expect an empty one.
            if (jsonArray != null) {
                rankEntries = new ArrayList<>();
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    rankEntries.add(new RankBookEntry(jsonArray.optJSONObject(i)));
                }
            }
        }
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<RankBookEntry> getRankEntries() {
        return rankEntries;
    }
}
