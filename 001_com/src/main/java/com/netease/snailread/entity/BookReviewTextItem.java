/*
 * Represents a plain text entry in a review. It adds one string under the "text" key and one
 * parcel string after the base item fields.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class BookReviewTextItem extends BookReviewItem {

    private String text;

    /**
     * resourceType is fixed to "Text" so that BookReviewItem.fromJson rebuilds this class from the
     * JSON.
     */
    public BookReviewTextItem(String text) {
        setText(text);
        this.resourceType = "Text";
    }

    public BookReviewTextItem(JSONObject o) {
        super(o);
        this.text = JsonUtils.getString(o, "text");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public JSONObject toJson() {
        // If the base call fails, a fresh object holds only "text". A null text removes the key
        // under org.json.
        JSONObject object = super.toJson();
        try {
            if (object == null) {
                object = new JSONObject();
            }
            object.put("text", text);
        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The text is read after the base fields, matching writeToParcel, where super writes first.
     */
    protected BookReviewTextItem(Parcel in) {
        super(in);
        text = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }

    public static final Creator<BookReviewTextItem> CREATOR = new BookReviewTextItemCreator();
}
