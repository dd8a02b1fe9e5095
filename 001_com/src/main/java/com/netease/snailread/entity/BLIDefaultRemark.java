/*
 * A remark of type Default_Recommend: a book's recommendation text together with its book id. It
 * is read from JSON, written back with only bookId and recommend, and can be turned into a plain
 * text remark with toTextRemark.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.enumeration.BLIRemarkType;
import com.netease.snailread.util.JsonUtils;

public class BLIDefaultRemark extends BLIBaseRemark {

    public BLIDefaultRemark() {
        super();
        type = "Default_Recommend";
        remarkType = BLIRemarkType.DEFAULT_RECOMMEND;
    }

    /**
     * type and remarkType get the fixed values whatever the JSON says, so the result is of the
     * same kind as the no-argument constructor's. recommend has surrounding whitespace trimmed, so
     * "  good read " becomes "good read".
     */
    public BLIDefaultRemark(org.json.JSONObject json) {
        if(json != null){
            recommend = JsonUtils.getString(json, "recommend");
            recommend = recommend != null ? recommend.trim() : null;
            bookId = json.optLong("bookId");
            remarkType = BLIRemarkType.DEFAULT_RECOMMEND;
            type = "Default_Recommend";
        }
    }

    private String recommend;

    private long bookId;

    /**
     * Reads bookId, recommend, type, then remarkType, in the order writeToParcel writes them.
     */
    protected BLIDefaultRemark(Parcel in) {
        bookId = in.readLong();
        recommend = in.readString();
        type = in.readString();
        remarkType = in.readParcelable(getClass().getClassLoader());
    }

    public long getBookId() {
        return bookId;
    }

    public String getRecommend() {
        return recommend;
    }

    @Override
    public BLIRemarkType getRemarkType() {
        return remarkType;
    }


    /**
     * No type key is written, unlike the other remarks; a null recommend is sent as an empty
     * string.
     */
    @Override
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject();
            json.put("bookId", bookId);
            json.put("recommend", recommend != null ? recommend : "");
        } catch (Exception ignored) {
            json = null;
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookId);
        dest.writeString(recommend);
        dest.writeString(type);
        dest.writeParcelable(remarkType, flags);
    }

    @Override
    public String toString() {
        return "BLIDefaultRemark{" +
                "mContent='" + recommend + '\'' +
                '}';
    }

    /**
     * The new remark carries the same text with type Text; bookId is not carried over.
     */
    public BLITextRemark toTextRemark(){
        BLITextRemark textRemark = new BLITextRemark();
        textRemark.setContent(getRecommend());
        return textRemark;
    }

    public static final Creator<BLIDefaultRemark> CREATOR = new BLIDefaultRemarkCreator();
}
