/*
 * A book-list remark of type Text that holds plain text, which the server sends and receives under
 * the JSON key remark; setText is an alias for setContent.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.enumeration.BLIRemarkType;

public class BLITextRemark extends BLIBaseRemark {

    public BLITextRemark() {
        super();
        type = "Text";
        remarkType = BLIRemarkType.TEXT;
    }

    /**
     * type is taken from the JSON as sent; BLIEntity uses this constructor only for entries whose
     * type is Text. A missing remark key gives an empty string.
     */
    public BLITextRemark(org.json.JSONObject json) {
        if(json != null) {
            content = json.optString("remark");
            this.type = json.optString("type");
            remarkType = BLIRemarkType.TEXT;
        }
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public BLIRemarkType getRemarkType() {
        return remarkType;
    }

    @Override
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject();
            json.put("type", type);
            // A null content is written as an empty string.
            json.put("remark", content != null ? content : "");
        } catch (Exception ignored) {
            json = null;
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads content, type, then remarkType, in the order writeToParcel writes them.
     */
    protected BLITextRemark(Parcel in) {
        content = in.readString();
        type = in.readString();
        remarkType = in.readParcelable(BLIRemarkType.class.getClassLoader());
    }

    public static final Creator<BLITextRemark> CREATOR = new BLITextRemarkCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(type);
        dest.writeParcelable(remarkType, flags);
    }

    @Override
    public String toString() {
        return "BLITextRemark{" +
                "mContent='" + content + '\'' +
                '}';
    }

    public void setText(String text) {
        setContent(text);
    }
}
