/*
 * Reads the metadata of one action message from JSON. parseAction and ActionRecentContact branch
 * on its resourceType, actionType and sourceType.
 */
package com.netease.snailread.entity.base;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class ActionMessage {

    private long id;

    private String resourceType;

    private String resourceId;

    private String actionType;

    private String actionId;

    private long createTime;

    private String sourceType;

    public ActionMessage(JSONObject jsonObject) {
        // A null object throws, so ActionItem needs the actionMessage key to be present.
        if (jsonObject == null) {
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        // Numeric fields use optLong and default to 0 when absent.
        id = jsonObject.optLong("id");
        resourceType = JsonUtils.getString(jsonObject, "resourceType");
        resourceId = JsonUtils.getString(jsonObject, "resourceId");
        actionType = JsonUtils.getString(jsonObject, "actionType");
        actionId = JsonUtils.getString(jsonObject, "actionId");
        createTime = jsonObject.optLong("createTime");
        // sourceType uses optString rather than JsonUtils, so it is an empty string when absent.
        sourceType = jsonObject.optString("sourceType");
    }

    public String getActionType() {
        return actionType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getSourceType() {
        return sourceType;
    }

    /**
     * The match is case-insensitive, so Reply and REPLY both count; null returns false.
     */
    public static boolean isReply(String actionType) {
        return actionType == null ? false : actionType.equalsIgnoreCase("reply");
    }

}
