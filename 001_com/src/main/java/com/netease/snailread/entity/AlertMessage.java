/*
 * Parses a server alert into an object that callers read through getters. fromJson reads the
 * scalar fields and an optional list of buttons, and each button reads its own text and target URL
 * from its JSON element. fromJson is the only way to get an instance.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AlertMessage {

    private long alertMessageId;
    private String title;
    private String description;
    private String imageUrl;
    private String targetUrl;
    private int maxAlertCount;
    private List<AlertButton> buttons;

    /**
     * Private, so every instance comes from fromJson.
     */
    private AlertMessage() {

    }

    /**
     * Returns null instead of throwing when anything in parsing fails. For example, a null
     * jsonObject throws at the first optLong call and so yields null. Missing numeric keys read as
     * 0.
     */
    public static AlertMessage fromJson(JSONObject jsonObject) {
        try {
            AlertMessage msg = new AlertMessage();
            msg.alertMessageId = jsonObject.optLong("alertMessageId");
            msg.title = JsonUtils.getString(jsonObject, "title");
            msg.description = JsonUtils.getString(jsonObject, "description");
            msg.imageUrl = JsonUtils.getString(jsonObject, "imageUrl");
            msg.targetUrl = JsonUtils.getString(jsonObject, "targetUrl");
            msg.maxAlertCount = jsonObject.optInt("maxAlertCount");
            JSONArray buttonArray = jsonObject.optJSONArray("buttonList");
            // buttons stays null, not an empty list, when buttonList is absent, is not an array or
            // is empty, so callers of getButtons() must check for null.
            if (buttonArray != null && buttonArray.length() > 0) {
                List<AlertButton> buttons = new ArrayList<AlertButton>();
                for (int i = 0; i < buttonArray.length(); ++i) {
                    buttons.add(new AlertButton(buttonArray.optJSONObject(i)));
                }
                msg.buttons = buttons;
            }
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    public long getAlertMessageId() {
        return alertMessageId;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getMaxAlertCount() {
        return maxAlertCount;
    }

    public List<AlertButton> getButtons() {
        return buttons;
    }

    /**
     * One element of buttonList, holding its label text and its target URL.
     */
    public static class AlertButton {
        private String text;
        private String targetUrl;

        public AlertButton(JSONObject json) {
            text = JsonUtils.getString(json, "text");
            targetUrl = JsonUtils.getString(json, "targetUrl");
        }

        public String getText() {
            return text;
        }

        public String getTargetUrl() {
            return targetUrl;
        }
    }

}
