package com.netease.snailread.request.batch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The body of a batch request: the single requests' JSON forms in one array, answered in the
 * same order.
 */
public class BatchBuilder {

    /**
     * Null parts are left out.
     */
    public static String mergeToString(JSONObject... requests) {
        JSONArray array = new JSONArray();
        if (requests != null) {
            for (JSONObject request : requests) {
                if (request != null) {
                    array.put(request);
                }
            }
        }
        return array.toString();
    }
}
