/*
 * Pairs a user's profile with their verified identity and a follow state, which are parsed from
 * JSON, written back with toJson and passed as a Parcel. copy builds an independent duplicate by
 * cloning both nested objects.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserWrapper implements Parcelable {
    private UserIdentity userIdentity;
    private UserInfo user;
    /**
     * -2 survives only with the no-argument constructor or a null JSON object; parsing a non-null
     * object sets 0 when "followType" is missing.
     */
    private int followType = -2; 	   // 关注状态

    public UserWrapper() {
    }

    protected UserWrapper(Parcel in) {
        userIdentity = in.readParcelable(UserIdentity.class.getClassLoader());
        user = in.readParcelable(UserInfo.class.getClassLoader());
        followType = in.readInt();
    }

    public UserWrapper(JSONObject jsonObject) {
        if (jsonObject != null) {
            // For a non-null reply both nested objects are always built, even when their keys are
            // missing, so they hold default fields rather than being null.
            userIdentity = new UserIdentity(jsonObject.optJSONObject("userIdentity"));
            user = new UserInfo(jsonObject.optJSONObject("user"));
            followType = jsonObject.optInt("followType");
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // A null nested object is skipped here, so the JSON constructor later rebuilds it with
            // default fields.
            if (userIdentity != null) {
                jsonObject.put("userIdentity", userIdentity.toJson());
            }
            if (user != null) {
                jsonObject.put("user", user.toJson());
            }
            jsonObject.put("followType", followType);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public UserIdentity getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(UserIdentity userIdentity) {
        this.userIdentity = userIdentity;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    /**
     * Matches by uuid string; returns false when either side has no UserInfo.
     */
    public boolean isSameUser(UserWrapper otherUser) {
        return otherUser.getUser() != null && getUser() != null
                && getUser().getUuid().equals(otherUser.getUser().getUuid());
    }

    /**
     * Clones the nested objects rather than sharing them, so changing the copy's user or identity
     * leaves this wrapper's untouched; null members stay null.
     */
    public UserWrapper copy() {
        UserWrapper userWrapper = new UserWrapper();
        userWrapper.userIdentity = userIdentity != null ? (UserIdentity)userIdentity.clone() : null;
        userWrapper.user = user != null ? (UserInfo)user.clone() : null;
        userWrapper.followType = followType;
        return userWrapper;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read these three values in the same order.
        dest.writeParcelable(userIdentity, flags);
        dest.writeParcelable(user, flags);
        dest.writeInt(followType);
    }

    public static final Creator<UserWrapper> CREATOR = new UserWrapperCreator();

    public UserInfo getUserInfo() {
        return user;
    }

    /** Whether the signed-in user follows this one; the same value as getFollowType. */
    public int getFollowState() {
        return followType;
    }

    public int getFollowStatus() {
        return followType;
    }

    public void setRelation(int followType) {
        this.followType = followType;
    }
}
