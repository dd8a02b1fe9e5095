/*
 * Carries a reading position: the book and article IDs, the percent within the article, an update
 * time and the percent across the book. It is read from JSON and written back by toJson. readSpeed
 * is neither read from nor written to JSON and appears only in toString.
 */
package com.netease.snailread.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadProgress {

    public String bookId;
    public String articleId;
    public float percent;
    public long updateTime;
    public float totalPercent;
    public double readSpeed;


    /**
     * Leaves every field at its default for callers that set the public fields directly.
     */
    public ReadProgress() {
    }

    public ReadProgress(JSONObject json) {
        if (json != null) {
            // Missing IDs become empty strings, not null, because optString defaults to "".
            bookId = json.optString("bookId");
            articleId = json.optString("articleId");
            // optDouble returns NaN for a missing or non-numeric key, so an absent percent becomes
            // NaN rather than 0, and toJson then leaves it out.
            percent = (float) json.optDouble("percent");
            updateTime = json.optLong("updateTime");
            totalPercent = (float) json.optDouble("totalPercent");
        }
    }

    /**
     * put rejects NaN with a JSONException, so a NaN "percent" or "totalPercent" is left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.put("articleId", articleId);
            if (!Float.isNaN(percent)) {
                json.put("percent", percent);
            }
            json.put("updateTime", updateTime);
            if (!Float.isNaN(totalPercent)) {
                json.put("totalPercent", totalPercent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is returned even when a put fails partway, holding only the keys added before
        // the failure.
        return json;
    }

    @Override
    public String toString() {
        return "ReadProgress{" +
                "mBookId='" + bookId + '\'' +
                ", mArticleId='" + articleId + '\'' +
                ", mPercent=" + percent +
                ", mUpdateTime=" + updateTime +
                ", mReadSpeed=" + readSpeed +
                ", mTotalPercent=" + totalPercent +
                '}';
    }
}
