/*
 * Parses an account token (account number, signature, nonce and expiry) from a JSONObject or from
 * its string form. toString writes the same four keys back out, so its output is the format the
 * String constructor reads. isExpired compares expireTime with System.currentTimeMillis, so
 * expireTime is treated as epoch milliseconds.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class AuthToken {

    private long account;
    private String signature;
    private String nonce;
    private long expireTime;

    public AuthToken(final JSONObject jsonObject) {
        // Unlike the string constructor, a null object is rejected here directly rather than
        // through a caught parse failure.
        if (jsonObject == null) {
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        // optLong gives 0 for a missing or non-numeric key, so account and expireTime can be 0.
        account = jsonObject.optLong("account");
        signature = JsonUtils.getString(jsonObject, "signature");
        nonce = JsonUtils.getString(jsonObject, "nonce");
        expireTime = jsonObject.optLong("expireTime");
    }

    public AuthToken(final String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            account = jsonObject.optLong("account");
            signature = JsonUtils.getString(jsonObject, "signature");
            nonce = JsonUtils.getString(jsonObject, "nonce");
            expireTime = jsonObject.optLong("expireTime");
        } catch (Exception e) {
            // Any parse failure, malformed JSON included, becomes a RuntimeException with a fixed
            // message, and the original exception is not attached.
            throw new RuntimeException("cannot initialize with this string");
        }
    }

    public long getAccount() {
        return account;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isExpired(){
        // A token whose expireTime key was missing holds 0, so it counts as expired at once.
        return this.getExpireTime() < System.currentTimeMillis();
    }

    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", account);
            jsonObject.put("signature", signature);
            jsonObject.put("nonce", nonce);
            jsonObject.put("expireTime", expireTime);
            return jsonObject.toString();
        } catch (Exception e) {
        }
        // Reached only when building the JSON throws, in which case the caller gets an empty
        // string instead of JSON.
        return "";
    }
}
