/*
 * Reads a record of from and to titles and descriptions, a remark, a user id, two timestamps, a
 * status and a month from JSON. It exposes the target title, the target description and an
 * acceptance check.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class AuthorTransferRecord {

    private String fromAuthTitle;
    private String toAuthTitle;
    private String fromAuthDescription;
    private String toAuthDescription;
    private String remark;
    private long userId;
    private Long createTime;
    private Long updateTime;
    private int status;

    private int month;

    /**
     * With a null jsonObject every field keeps its default: the strings and the boxed createTime
     * and updateTime stay null, and the primitive numbers stay 0.
     */
    public AuthorTransferRecord(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.fromAuthTitle = JsonUtils.getString(jsonObject, "fromAuthTitle");
            this.toAuthTitle = JsonUtils.getString(jsonObject, "toAuthTitle");
            this.fromAuthDescription = JsonUtils.getString(jsonObject, "fromAuthDescription");
            this.toAuthDescription = JsonUtils.getString(jsonObject, "toAuthDescription");
            this.remark = JsonUtils.getString(jsonObject, "remark");
            this.userId = jsonObject.optLong("userId");
            this.createTime = jsonObject.optLong("createTime");
            this.updateTime = jsonObject.optLong("updateTime");
            this.status = jsonObject.optInt("status");
            this.month = jsonObject.optInt("month");
        }
    }

    public String getToAuthTitle() {
        return toAuthTitle;
    }

    public String getToAuthDescription() {
        return toAuthDescription;
    }

    /**
     * Only status 2 counts as accepted. A status of 0, which is also what a missing key gives,
     * returns false.
     */
    public boolean isAccepted() {
        return status == 2;
    }

}
