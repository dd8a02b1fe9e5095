package com.netease.snailread.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A dictionary lookup of the marked text: the query, its translation, the basic meaning with
 * phonetic and explanations, and the first web meaning. Lists are joined into one line each. It is
 * shown by the same popup as a WordTranslation.
 */
public class TranslationInfo extends WordTranslation {

    private String query;
    private String translation;
    private String phonetic;
    private String basic;
    private String explains;
    private String webKey;
    private String webValue;

    /** A null object leaves every field null. */
    public TranslationInfo(JSONObject json) {
        super(json);
        if (json == null) {
            return;
        }
        query = json.optString("query", null);
        translation = join(json.optJSONArray("translation"));
        JSONObject basicJson = json.optJSONObject("basic");
        if (basicJson != null) {
            phonetic = basicJson.optString("phonetic", null);
            explains = join(basicJson.optJSONArray("explains"));
            basic = explains;
        }
        JSONArray web = json.optJSONArray("web");
        if (web != null && web.length() > 0) {
            JSONObject first = web.optJSONObject(0);
            if (first != null) {
                webKey = first.optString("key", null);
                webValue = join(first.optJSONArray("value"));
            }
        }
    }

    private static String join(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(array.optString(i));
        }
        return sb.toString();
    }

    public String getQuery() {
        return query;
    }

    public String getTranslation() {
        return translation;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getBasic() {
        return basic;
    }

    public String getExplains() {
        return explains;
    }

    public String getWebKey() {
        return webKey;
    }

    public String getWebValue() {
        return webValue;
    }
}
