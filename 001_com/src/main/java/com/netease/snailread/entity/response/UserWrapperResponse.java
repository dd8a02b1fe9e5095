/*
 * Parses a paged list of user wrappers from the JSON text in the response body field, after
 * ListResponse has read the paging data. The list exists only when the array has entries, so
 * getUserWrappers returns null for a failed call, a bad body or an empty array, and callers must
 * handle null.
 */
package com.netease.snailread.entity.response;

import com.netease.snailread.entity.UserWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserWrapperResponse extends ListResponse {

    private List<UserWrapper> userWrappers;

    public UserWrapperResponse(JSONObject json) {
        super(json);
        if (!succeeded || !codeOk) {
            return;
        }

        String body = json.optString("body");
        try {
            JSONObject bodyObj = new JSONObject(body);
            JSONArray jsonArray = bodyObj.optJSONArray("userWrappers");
            empty = jsonArray == null || jsonArray.length() == 0;
            if (!empty) {
                userWrappers = new ArrayList<>();
                for (int indexer = 0; indexer < jsonArray.length(); indexer++) {
                    userWrappers.add(new UserWrapper(jsonArray.optJSONObject(indexer)));
                }
            }
        } catch (Exception e) {
        }
    }

    public List<UserWrapper> getUserWrappers() {
        return userWrappers;
    }
}
