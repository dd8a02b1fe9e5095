/*
 * Answer item that carries one image's URL, width and height. It adds these fields to AnswerItem's
 * JSON and Parcel forms, writing them after the base fields and reading them back in the same
 * order.
 */
package com.netease.snailread.entity;

import android.os.Parcel;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class AnswerImageItem extends AnswerItem {

    public static final Creator<AnswerImageItem> CREATOR = new AnswerImageItemCreator();

    private String imageUrl;
    private int imageWidth;
    private int imageHeight;

    /**
     * Sets resourceType to Image itself, so AnswerItem.parse routes this item's JSON back to this
     * class.
     */
    public AnswerImageItem(String imageUrl, int imageWidth, int imageHeight){
        super();
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.resourceType = "Image";
    }

    /**
     * resourceType comes from the JSON through the base constructor; a missing width or height
     * reads as 0.
     */
    public AnswerImageItem(JSONObject jsonObject){
        super(jsonObject);
        if(jsonObject != null){
            this.imageUrl = JsonUtils.optString(jsonObject, "imageUrl");
            this.imageWidth = jsonObject.optInt("imageWidth");
            this.imageHeight = jsonObject.optInt("imageHeight");
        }
    }

    @Override
    public JSONObject toJson()
    {
        // Builds on the base object that holds resourceType; if that came back null, a fresh
        // object is used, and any exception yields null.
        JSONObject jsonObject  = super.toJson();
        try {
            if(jsonObject == null){
                jsonObject = new JSONObject();
            }
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("imageWidth", imageWidth);
            jsonObject.put("imageHeight", imageHeight);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public int getImageWidth(){
        return imageWidth;
    }

    public int getImageHeight(){
        return imageHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
    }

    /**
     * Reads the base fields first, then URL, width and height, the order writeToParcel uses.
     */
    protected AnswerImageItem(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
    }

}
