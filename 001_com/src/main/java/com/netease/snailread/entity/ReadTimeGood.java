/*
 * Describes one goods item: its ID, itunesId, title, image URL, days and money, read from JSON.
 * GoodsResponse builds one of these for each element of its goods array. toString labels itunesId
 * as mIAP and gives the other fields m-prefixed labels.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class ReadTimeGood {

    private long goodId;
    private String itunesId;
    private String title;
    private String imageUrl;
    private int days;
    private int money;

    public ReadTimeGood(JSONObject goodObj) {
        // There is no null check, so a null object throws a NullPointerException on this first
        // read. Missing keys give 0 or empty strings.
        goodId = goodObj.optLong("goodId");
        itunesId = goodObj.optString("itunesId");
        title = goodObj.optString("title");
        imageUrl = goodObj.optString("imageUrl");
        days = goodObj.optInt("days");
        money = goodObj.optInt("money");
    }

    public long getGoodId() {
        return goodId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMoney() {
        return money;
    }

    @Override
    public String toString() {
        return "ReadTimeGood{" +
                "mGoodID=" + goodId +
                ", mIAP='" + itunesId + '\'' +
                ", mTitle='" + title + '\'' +
                ", mImageUrl='" + imageUrl + '\'' +
                ", mDays=" + days +
                ", mMoney=" + money +
                '}';
    }
}
