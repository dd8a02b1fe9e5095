/*
 * Holds four notification switches (all, like, comment reply and IM). They can be set from
 * booleans or read from JSON, and toJson writes them back under the same keys. That makes toJson's
 * output readable by the JSON constructor.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class NotificationSettings {
    private boolean all;
    private boolean like;
    private boolean commentReply;
    private boolean im;

    public NotificationSettings(
            boolean all, boolean like, boolean commentReply, boolean im) {
        this.all = all;
        this.like = like;
        this.commentReply = commentReply;
        this.im = im;
    }

    public NotificationSettings(JSONObject jsonObject) {
        if (jsonObject == null) {
            // A null object is rejected outright instead of producing all-false settings.
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        // optBoolean defaults to false, so any missing key turns that switch off.
        all = jsonObject.optBoolean("all");
        like = jsonObject.optBoolean("like");
        commentReply = jsonObject.optBoolean("commentReply");
        im = jsonObject.optBoolean("im");
    }

    public boolean getAll() {
        return all;
    }

    public boolean getCommentReply() {
        return commentReply;
    }

    public boolean getIm() {
        return im;
    }

    public boolean getLike() {
        return like;
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("all", all);
            jsonObject.put("like", like);
            jsonObject.put("commentReply", commentReply);
            jsonObject.put("im", im);
            return jsonObject;
        } catch (Exception e) {
        }
        // Reached only when building the object throws, so callers of toJson must allow for a null
        // result.
        return null;
    }
}
