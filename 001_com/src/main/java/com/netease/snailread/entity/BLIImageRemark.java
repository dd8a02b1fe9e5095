/*
 * A book-list remark of type Image that holds a picture URL and its pixel width and height, read
 * from JSON under imageUrl, imgWidth and imgHeight and written back under the same keys. getWidth
 * and setWidth, and getSize and setSize, are aliases for the width and height fields.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.enumeration.BLIRemarkType;

public class BLIImageRemark extends BLIBaseRemark {

    public BLIImageRemark() {
        super();
        type = "Image";
        remarkType = BLIRemarkType.IMAGE;
    }

    /**
     * type comes from the JSON; missing numbers become 0 and a missing URL becomes an empty
     * string.
     */
    public BLIImageRemark(org.json.JSONObject json) {
        if(json != null){
            url = json.optString("imageUrl");
            imgWidth = json.optInt("imgWidth");
            imgHeight = json.optInt("imgHeight");
            this.type = json.optString("type");
            remarkType = BLIRemarkType.IMAGE;
        }
    }

    private String url;

    private int imgWidth;

    private int imgHeight;

    public String getUrl(){
        return url;
    }

    public int getImgHeight(){
        return imgHeight;
    }

    public int getImgWidth(){
        return imgWidth;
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
            // A null url is sent as an empty string.
            json.put("imageUrl", url != null ? url : "");
            json.put("imgWidth", imgWidth);
            json.put("imgHeight", imgHeight);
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
     * The order url, width, height, type, remarkType must match writeToParcel.
     */
    protected BLIImageRemark(Parcel in) {
        url = in.readString();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        type = in.readString();
        remarkType = in.readParcelable(BLIRemarkType.class.getClassLoader());
    }

    public static final Creator<BLIImageRemark> CREATOR = new BLIImageRemarkCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeString(type);
        dest.writeParcelable(remarkType, flags);
    }

    @Override
    public String toString() {
        return "BLIImageRemark{" +
                "mUrl='" + url + '\'' +
                '}';
    }

    public int getWidth() {
        return imgWidth;
    }

    public void setWidth(int width) {
        this.imgWidth = width;
    }

    /** The picture's height. */
    public int getSize() {
        return imgHeight;
    }

    /**
     * Sets the height that getImgHeight and getSize return.
     */
    public void setSize(int height) {
        this.imgHeight = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
