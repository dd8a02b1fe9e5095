/*
 * Represents an image entry in a review: image address, pixel size and a separate url. The base
 * item's JSON and parcel forms are extended with these four values.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class BookReviewImageItem extends BookReviewItem {

    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private String url;

    /**
     * Used for images added locally. url is left null and resourceType is fixed to "Image" so
     * BookReviewItem.fromJson maps the JSON back to this class.
     */
    public BookReviewImageItem(String imageUrl, int imageWidth, int imageHeight) {
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.url = null;
        this.resourceType = "Image";
    }

    public BookReviewImageItem(JSONObject o) {
        super(o);
        imageUrl = JsonUtils.getString(o, "imageUrl");
        // optInt yields 0 when a dimension is absent, so callers see 0 rather than an error for an
        // unknown size.
        imageWidth = o.optInt("imageWidth");
        imageHeight = o.optInt("imageHeight");
        url = JsonUtils.getString(o, "url");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public JSONObject toJson() {
        // super.toJson returns null only after an exception. In that case a fresh object is
        // started, and it lacks the base id and type keys.
        JSONObject object = super.toJson();
        try {
            if (object == null) {
                object = new JSONObject();
            }
            object.put("imageUrl", imageUrl);
            object.put("imageWidth", imageWidth);
            object.put("imageHeight", imageHeight);
            object.put("url", url);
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
     * Reads after the base fields, in the order writeToParcel writes them: imageUrl, width,
     * height, url.
     */
    protected BookReviewImageItem(Parcel in) {
        super(in);
        imageUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imageUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(url);
    }

    public static final Creator<BookReviewImageItem> CREATOR = new BookReviewImageItemCreator();
}
