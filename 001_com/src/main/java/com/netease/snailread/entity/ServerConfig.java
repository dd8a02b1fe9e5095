/*
 * A static factory parses server settings: the nosBaseUrl and readleaderApplyUrl strings and a
 * de-duplicated list of domains from "safeDomains4Redirect". A null object makes parse return null
 * rather than an empty config.
 */
package com.netease.snailread.entity;

import android.text.TextUtils;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig {

    private String nosBaseUrl;
    private List<String> safeDomains;
    private String readleaderApplyUrl;

    public static ServerConfig parse(final JSONObject json) {
        if (json == null) {
            return null;
        }
        ServerConfig config = new ServerConfig();
        if (json != null) {
            config.nosBaseUrl = JsonUtils.getString(json, "nosBaseUrl");
            config.readleaderApplyUrl = JsonUtils.getString(json, "readleaderApplyUrl");

            JSONArray safeDomainsJsonArray = json.optJSONArray("safeDomains4Redirect");
            if (safeDomainsJsonArray != null && safeDomainsJsonArray.length() > 0) {
                int len = safeDomainsJsonArray.length();
                List<String> safeDomains = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    String domain =  safeDomainsJsonArray.optString(i);
                    // Empty entries and repeats are dropped, and first-seen order is kept; for
                    // example ["x", "", "x", "y"] gives ["x", "y"].
                    if (!TextUtils.isEmpty(domain) && !safeDomains.contains(domain)) {
                        safeDomains.add(domain);
                    }
                }
                // safeDomains stays null when the array is missing or empty. If every entry is
                // dropped, it is set to an empty list.
                config.safeDomains = safeDomains;
            }
        }
        return config;
    }

    public String getNosBaseUrl() {
        return nosBaseUrl;
    }

    public String getReadleaderApplyUrl() {
        return readleaderApplyUrl;
    }
}
