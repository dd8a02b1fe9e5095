/*
 * Holds a user ID together with the account ID and token for the instant-messaging SDK, read from
 * the JSON keys "userId", "accid" and "token". It turns the latter two into a LoginInfo for
 * signing in. The class is Serializable, so instances can be written with Java serialization.
 */
package com.netease.snailread.entity;

import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONObject;

import java.io.Serializable;

public class NimAccount implements Serializable {
    private long mUserId;
    private String mNimAccountID;
    private String mNimToken;

    public NimAccount(JSONObject account){
        // A null object throws a NullPointerException here, while missing keys give 0 or empty
        // strings.
        mUserId = account.optLong("userId");
        mNimAccountID = account.optString("accid");
        mNimToken = account.optString("token");
    }

    public long getUserId() {
        return mUserId;
    }

    public String getNimAccountID() {
        return mNimAccountID;
    }

    public String getNimToken() {
        return mNimToken;
    }

    public LoginInfo getLoginInfo(){
        // A new LoginInfo is built on every call from the stored account ID and token.
        return new LoginInfo(mNimAccountID, mNimToken);
    }

    @Override
    public String toString() {
        return "NimAccount{" +
                "mUserId=" + mUserId +
                ", mNimAccountID='" + mNimAccountID + '\'' +
                ", mNimToken='" + mNimToken + '\'' +
                '}';
    }
}
