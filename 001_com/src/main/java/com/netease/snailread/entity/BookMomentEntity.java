/*
 * Parses one reader's reading record for a book: the reader's profile, the total words read, the
 * overall progress and the latest read time kept as text.
 */
package com.netease.snailread.entity;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class BookMomentEntity {
    private UserInfo userInfo;
    private long totalReadWords;
    private double totalPercent;
    private String latestReadTime;

    public BookMomentEntity(@NonNull JSONObject json) {
        // The JSON must hold a "userWrapper" object, since the result is dereferenced directly and
        // a missing key throws a NullPointerException here.
        JSONObject userWrapperJson = json.optJSONObject("userWrapper");
        userInfo = new UserInfo(userWrapperJson.optJSONObject("user"));
        totalReadWords = json.optLong("totalReadWords");
        // Following the org.json opt defaults, a missing totalReadWords gives 0, a missing
        // totalPercent gives NaN and a missing latestReadTime gives an empty string.
        totalPercent = json.optDouble("totalPercent");
        latestReadTime = json.optString("latestReadTime");
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public long getTotalReadWords() {
        return totalReadWords;
    }

    public double getTotalPercent() {
        return totalPercent;
    }

    public String getLatestReadTime() {
        return latestReadTime;
    }

    @Override
    public String toString() {
        return "BookMomentEntity{" +
                "mUserInfo=" + userInfo +
                ", mTotalReadWordCount=" + totalReadWords +
                ", mReadPercent=" + totalPercent +
                ", mLastReadTime='" + latestReadTime + '\'' +
                '}';
    }
}
