/*
 * Packs JSONObjects into one JSONArray in argument order, or into the array's JSON text.
 */
package com.netease.snailread.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    public static JSONArray merge(JSONObject... jsonObjects) {
        // A null varargs array throws, but null elements inside it are put into the array as
        // given.
        if (jsonObjects == null) {
            throw new RuntimeException("jsonObjects is not allowed to be null");
        }
        JSONArray array = new JSONArray();
        for (JSONObject object : jsonObjects) {
            array.put(object);
        }
        return array;
    }

    public static String mergeToString(JSONObject... jsonObjects) {
        return merge(jsonObjects).toString();
    }
}
