package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件类附件（图片等）：本地路径、显示名、大小。
 */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected String displayName;
    protected long size;

    public FileAttachment() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", displayName);
            json.put("size", size);
            if (!send) {
                json.put("path", path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static FileAttachment fromJson(String text) {
        FileAttachment attachment = new FileAttachment();
        try {
            JSONObject json = new JSONObject(text);
            attachment.displayName = json.optString("name", null);
            attachment.size = json.optLong("size");
            attachment.path = json.optString("path", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachment;
    }
}
