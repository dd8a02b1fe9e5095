/*
 * Carries a minimal user record (id, uuid, nickname, avatar link and verified flag) that is parsed
 * from JSON, written back by toJson and passed between components as a Parcel.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SimpleUser implements Parcelable {
    private long userId;
    private String uuid;
    private String nickName;
    private String imageUrl;
    private boolean authUser;

    public SimpleUser() {
    }

    /**
     * A null object leaves every field at its default: 0, false or null.
     */
    public SimpleUser(JSONObject jsonObject) {
        if (jsonObject != null) {
            userId = jsonObject.optLong("userId");
            // optString gives an empty string, not null, for a missing key.
            uuid = jsonObject.optString("uuid");
            nickName = jsonObject.optString("nickName");
            imageUrl = jsonObject.optString("imageUrl");
            authUser = jsonObject.optBoolean("authUser");
        }
    }

    /**
     * Writes the five fields under the same keys the JSON constructor reads; returns null if any
     * put throws.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("userId", userId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("nickName", nickName);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("authUser", authUser);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * Reads in the order writeToParcel writes: the long id, three strings, then one byte for the
     * flag, where any nonzero byte means verified.
     */
    protected SimpleUser(Parcel in) {
        userId = in.readLong();
        uuid = in.readString();
        nickName = in.readString();
        imageUrl = in.readString();
        authUser = in.readByte() != 0;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isAuthUser() {
        return authUser;
    }

    public void setAuthUser(boolean authUser) {
        this.authUser = authUser;
    }

    @Override
    public String toString() {
        // The labels in this text differ from the field names; for example, the avatar link prints
        // as mIcon.
        return "SimpleUser{" +
                "mId=" + userId +
                ", mUUID='" + uuid + '\'' +
                ", mNickName='" + nickName + '\'' +
                ", mIcon='" + imageUrl + '\'' +
                ", mIsAuth=" + authUser +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(uuid);
        dest.writeString(nickName);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (authUser ? 1 : 0));
    }

    public static final Creator<SimpleUser> CREATOR = new SimpleUserCreator();

    /** The user's uuid, the form follow replies list users in. */
    public String getUser() {
        return uuid;
    }
}
