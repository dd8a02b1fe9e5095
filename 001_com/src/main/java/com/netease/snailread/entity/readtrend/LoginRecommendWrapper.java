/*
 * Holds a login prompt feed item with an image URL and a description, carried with the base
 * wrapper fields through JSON and Parcel. Both constructors call the base first and then set type
 * 11. toJson and writeToParcel append the two strings after the base output.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.RecommendWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRecommendWrapper extends RecommendWrapper {

    protected LoginRecommendWrapper(Parcel in) {
        super(in);
        type = 11;

        imageUrl = in.readString();
        description = in.readString();
    }

    public LoginRecommendWrapper(JSONObject json) {
        super(json);
        type = 11;

        // Missing keys give empty strings, since optString does not return null for them.
        imageUrl = json.optString("imageUrl");
        description = json.optString("description");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.put("imageUrl", imageUrl);
            json.put("description", description);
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
        // Order must match the Parcel constructor: image URL, then description.
        dest.writeString(imageUrl);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<LoginRecommendWrapper> CREATOR = new LoginRecommendWrapperCreator();

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    private String description;

    private String imageUrl;

}
