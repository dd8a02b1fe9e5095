/*
 * A feed recommendation of a user. On top of the shared fields it parses the recommended user from
 * "recommendUser", writes it back in toJson and appends it to the Parcel after the base fields.
 */
package com.netease.snailread.entity;

import android.os.Parcel;

import org.json.JSONObject;

public class UserRecommendWrapper extends RecommendWrapper{
    private UserWrapper recommendUser;

    public UserRecommendWrapper(JSONObject jsonObject) {
        super(jsonObject);
        // Overwrites the type 1 that the base parsing sets; this runs even for a null reply.
        this.type = 6;
        if(jsonObject == null){
            return;
        }
        recommendUser = new UserWrapper(jsonObject.optJSONObject("recommendUser"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            // When the base toJson returns null the put throws, and the catch turns that into null
            // as well.
            jsonObject = super.toJson();

            if(this.recommendUser != null){
                jsonObject.put("recommendUser", this.recommendUser.toJson());
            }
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public UserWrapper getRecommendUser() {
        return recommendUser;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(recommendUser, flags);
    }

    protected UserRecommendWrapper(Parcel in) {
        super(in);
        recommendUser = in.readParcelable(UserWrapper.class.getClassLoader());
    }

    public static final Creator<UserRecommendWrapper> CREATOR = new UserRecommendWrapperCreator();
}
