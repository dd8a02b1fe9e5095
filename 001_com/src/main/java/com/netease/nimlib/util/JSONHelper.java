package com.netease.nimlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不抛异常的 JSON 读写：读不到时给 0/false/null。
 */
public final class JSONHelper {
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    public static long getLong(JSONObject json, String key) {
        return json.optLong(key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    public static String getString(JSONObject json, String key) {
        return json.optString(key, null);
    }

    public static String getString(JSONArray array, int index) {
        return array.optString(index, null);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static void put(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
