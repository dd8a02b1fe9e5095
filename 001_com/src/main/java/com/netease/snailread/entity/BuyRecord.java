/*
 * A plain record of one purchase, filled in directly by callers, with every field kept as a
 * string, money and time included; toString prints all five fields.
 */
package com.netease.snailread.entity;

public class BuyRecord {
    public String category;
    public String id;
    public String money;
    public String time;
    public String status;

    @Override
    public String toString() {
        return "BuyRecord{" +
                "mCategory='" + category + '\'' +
                ", mId='" + id + '\'' +
                ", mMoney='" + money + '\'' +
                ", mTime='" + time + '\'' +
                ", mStatus='" + status + '\'' +
                '}';
    }
}
