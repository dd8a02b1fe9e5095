/*
 * Holds reading settings parsed from a config JSON by the static parse method, which always
 * returns an object and falls back to defaults when the JSON or its keys are missing.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class ReadConfig {
    public boolean keyUpdate;
    public String bookTemplateKey;
    public String firstStoreEntryTarget;
    private int minTime;
    private int maxTime;

    public ReadConfig() {
    }

    public static ReadConfig parse(JSONObject json) {
        ReadConfig readConfig = new ReadConfig();
        if (json != null) {
            readConfig.keyUpdate = json.optBoolean("keyUpdate", false);
            readConfig.bookTemplateKey = JsonUtils.getString(json, "bookTemplateKey");
            JSONObject validReadTime = json.optJSONObject("validReadTime");
            // The defaults 5 and 90 apply only when "validReadTime" exists but lacks a key;
            // without that object both times stay 0.
            if (validReadTime != null) {
                readConfig.minTime = validReadTime.optInt("minTime", 5);
                readConfig.maxTime = validReadTime.optInt("maxTime", 90);
            }
            // optString gives an empty string, not null, when this key is missing.
            readConfig.firstStoreEntryTarget = json.optString("firstStoreEntryTarget");
        }
        return readConfig;
    }

    public int getMinTime() {
        return minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }
}
