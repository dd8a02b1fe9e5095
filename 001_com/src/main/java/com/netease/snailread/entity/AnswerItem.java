/*
 * Base of the answer content items, holding only resourceType. parse picks the subclass from that
 * field, and subclasses extend toJson and the Parcel methods by calling these first.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class AnswerItem implements Parcelable
{

    public static final Creator<AnswerItem> CREATOR = new AnswerItemCreator();

    protected String resourceType;

    /**
     * Null input gives null. Text and Image map to their item classes; any other value, including
     * a missing or null type, gives an AnswerFutureItem. Example: a resourceType of Video gives an
     * AnswerFutureItem.
     */
    public static AnswerItem parse(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }
        AnswerItem item;
        String resourceType = JsonUtils.optString(jsonObject, "resourceType");
        switch (resourceType == null ? "" : resourceType){
            case "Text":
                item = new AnswerTextItem(jsonObject);
                break;
            case "Image":
                item = new AnswerImageItem(jsonObject);
                break;
            default:
                item = new AnswerFutureItem(jsonObject);
        }
        return item;
    }

    public AnswerItem()
    {

    }

    public AnswerItem(JSONObject jsonObject)
    {
        if(jsonObject != null){
            this.resourceType = JsonUtils.optString(jsonObject, "resourceType");

        }
    }

    /**
     * Returns null on any exception; subclasses then start a new object that lacks resourceType.
     */
    public JSONObject toJson()
    {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("resourceType", this.resourceType);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public String getResourceType(){
        return resourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resourceType);
    }

    protected AnswerItem(Parcel in) {
        this.resourceType = in.readString();
    }

}
