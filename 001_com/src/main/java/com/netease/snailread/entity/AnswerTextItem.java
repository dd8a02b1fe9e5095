/*
 * Answer item holding one block of text. It adds the text after AnswerItem's resourceType, under
 * the text key in JSON and after the base fields in the Parcel.
 */
package com.netease.snailread.entity;

import android.os.Parcel;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class AnswerTextItem extends AnswerItem {

    public static final Creator<AnswerTextItem> CREATOR = new AnswerTextItemCreator();

    private String text;

    /**
     * Marks the type as Text, so AnswerItem.parse turns its JSON back into this class.
     */
    public AnswerTextItem(String text){
        super();
        setText(text);
        this.resourceType = "Text";
    }

    public AnswerTextItem(JSONObject jsonObject){
        super(jsonObject);
        if(jsonObject != null){
            this.text = JsonUtils.optString(jsonObject, "text");
        }
    }

    @Override
    public JSONObject toJson()
    {
        // A null base object is replaced by a new one, which loses resourceType; an exception
        // returns null.
        JSONObject jsonObject  = super.toJson();
        try {
            if(jsonObject == null){
                jsonObject = new JSONObject();
            }
            jsonObject.put("text", text);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public String getText(){
        return text;
    }

    public void setText(String text){
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    /**
     * Reads the base fields before text, matching writeToParcel.
     */
    protected AnswerTextItem(Parcel in) {
        super(in);
        this.text = in.readString();
    }

}
