/*
 * Holds a banner feed item with an image URL, a target URL and a title, carried alongside the base
 * wrapper fields through JSON and Parcel. Both constructors run the base constructor first and
 * then set type 10. toJson and writeToParcel append these three strings after whatever the base
 * class writes.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.RecommendWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerRecommendWrapper extends RecommendWrapper {

    protected BannerRecommendWrapper(Parcel in) {
        super(in);
        type = 10;

        imageUrl = in.readString();
        targetUrl = in.readString();
        title = in.readString();
    }

    public BannerRecommendWrapper(JSONObject json) {
        super(json);
        type = 10;

        // optString yields an empty string, not null, for a missing key, so JSON-built banners
        // never hold null strings.
        imageUrl = json.optString("imageUrl");
        targetUrl = json.optString("targetUrl");
        title = json.optString("title");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.put("imageUrl", imageUrl);
            json.put("targetUrl", targetUrl);
            json.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Same order as the Parcel constructor reads: image URL, target URL, title.
        dest.writeString(imageUrl);
        dest.writeString(targetUrl);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<BannerRecommendWrapper> CREATOR = new BannerRecommendWrapperCreator();

    public String getTargetUrl() {
        return targetUrl;
    }

    private String targetUrl;

    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    private String imageUrl;

    public String getTitle() {
        return title;
    }

}
