/*
 * A book-list remark of type BookContent that holds one text field, content, which toJson writes
 * and the Parcel carries. Only the Parcel constructor fills content, so a remark made with the
 * no-argument constructor writes an empty string.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.enumeration.BLIRemarkType;

public class BLIBookContentRemark extends BLIBaseRemark {

    public BLIBookContentRemark() {
        super();
        type = "BookContent";
        remarkType = BLIRemarkType.BOOK_CONTENT;
    }

    @Override
    public BLIRemarkType getRemarkType(){
        return remarkType;
    }

    @Override
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject();
            json.put("type", type);
            json.put("content", content != null ? content : "");
        } catch (Exception ignored) {
            json = null;
        }
        return json;
    }

    private String content;

    /**
     * Reads content, type, then remarkType, matching writeToParcel; remarkType is resolved with
     * this class's own class loader.
     */
    protected BLIBookContentRemark(Parcel in) {
        content = in.readString();
        type = in.readString();
        remarkType = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<BLIBookContentRemark> CREATOR = new BLIBookContentRemarkCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(type);
        dest.writeParcelable(remarkType, flags);
    }

    @Override
    public String toString() {
        return "BLIBookContentRemark{" +
                "mContent='" + content + '\'' +
                '}';
    }

}
