/*
 * An action item that also carries a RecommendWrapper. The base class reads the shared fields,
 * then RecommendWrapper.fromJson builds the wrapper from the nested "recommendWrapper" object.
 */
package com.netease.snailread.entity;

import com.netease.snailread.entity.base.ActionItem;

import org.json.JSONObject;

public class RecommendWrapperHolder extends ActionItem {

    protected RecommendWrapper recommendWrapper;

    public RecommendWrapperHolder(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject recommendWrapperObj =
                jsonObject.optJSONObject("recommendWrapper");
        // Without that nested object, recommendWrapper stays null.
        if (recommendWrapperObj != null) {
            recommendWrapper = RecommendWrapper.fromJson(recommendWrapperObj);
        }
    }

    public RecommendWrapper getRecommendWrapper() {
        return recommendWrapper;
    }
}
