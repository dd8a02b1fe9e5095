/*
 * Parses one page of users. code and msg are read first; only when code is 0 are the next-page
 * URL, the total count and each user wrapper read. hasData is true only for a successful page with
 * at least one user, and getCount and getUsers alias getTotalCount and getUserWrappers.
 */
package com.netease.snailread.entity.result;

import com.netease.snailread.entity.UserWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWrapperPage {
    private int code;
    private String msg;
    private String nextUrl;
    private int totalCount;
    private List<UserWrapper> userWrappers;

    public UserWrapperPage(JSONObject jsonObject) {
        if (jsonObject != null) {
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (code == 0) {
                nextUrl = jsonObject.optString("nextUrl");
                totalCount = jsonObject.optInt("totalCount");
                JSONArray array = jsonObject.optJSONArray("userWrappers");
                // The list is created only for a non-empty array, so an empty or missing array
                // leaves userWrappers null and hasData false.
                if (array != null && array.length() != 0) {
                    userWrappers = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject business = array.optJSONObject(i);
                        userWrappers.add(new UserWrapper(business));
                    }
                }
            }
        }
    }

    /**
     * A null input also counts as success here, since code stays at its default of 0.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public List<UserWrapper> getUserWrappers() {
        return userWrappers;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean hasData() {
        return isSuccess() && getUserWrappers() != null;
    }

    /**
     * Returns the server's totalCount, not the number of users on this page.
     */
    public int getCount() {
        return getTotalCount();
    }

    public java.util.List<com.netease.snailread.entity.UserWrapper> getUsers() {
        return getUserWrappers();
    }
}
