/*
 * Parses a bound account, with its user id, account id, nickname, type and two timestamps, from
 * JSON. It exposes the nickname, account id and type.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class UserBindAccount {

    private int userId;
    private String accountId;
    private String nickName;
    private int type;
    private long createTime;
    private long updateTime;

    /**
     * Unlike the other parsers here, a null jsonObject throws a RuntimeException instead of
     * leaving defaults. userId is read with optInt into an int, and missing numbers read as 0.
     */
    public UserBindAccount(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.userId = jsonObject.optInt("userId");
            this.accountId = JsonUtils.getString(jsonObject, "accountId");
            this.nickName = JsonUtils.getString(jsonObject, "nickName");
            this.type = jsonObject.optInt("type");
            this.createTime = jsonObject.optLong("createTime");
            this.updateTime = jsonObject.optLong("updateTime");
        } else {
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
    }

    public String getNickName() {
        return nickName;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getType() {
        return type;
    }

    /**
     * updateTime is printed under the label mActionTime.
     */
    @Override
    public String toString() {
        return "UserBindAccount{" +
                "mUserID=" + userId +
                ", mAccountID='" + accountId + '\'' +
                ", mNickName='" + nickName + '\'' +
                ", mType=" + type +
                ", mCreateTime=" + createTime +
                ", mActionTime=" + updateTime +
                '}';
    }
}
