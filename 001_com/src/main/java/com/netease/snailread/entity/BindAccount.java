/*
 * Builds a bind-account result from a JSON object. code and msg are read as they are, and each
 * element of the accounts array becomes a UserBindAccount, in array order. getMessage is an alias
 * for getMsg.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindAccount {

    private int mCode;
    private String mMsg;
    List<UserBindAccount> mAccounts;

    public BindAccount(JSONObject jsonObject) {
        // A null object fails fast with a RuntimeException instead of producing an empty result.
        if (jsonObject == null) {
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        mCode = jsonObject.optInt("code");
        mMsg = jsonObject.optString("msg");
        // The list is created before the loop, so an accounts array with no elements gives an
        // empty list rather than null.
        mAccounts = new ArrayList<>();
        JSONArray array = JsonUtils.getJSONArray(jsonObject, "accounts");
        for (int i = 0; i < array.length(); ++i) {
            mAccounts.add(new UserBindAccount(array.optJSONObject(i)));
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public List<UserBindAccount> getAccounts() {
        return mAccounts;
    }

    @Override
    public String toString() {
        return "BindAccount{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mAccounts=" + mAccounts +
                '}';
    }

    public String getMessage() {
        return getMsg();
    }
}
