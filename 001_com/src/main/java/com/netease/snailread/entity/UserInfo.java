/*
 * Holds a full user profile parsed from JSON: ids, names, gender, avatar link, introduction,
 * times, status, verified flag, type and follow count. It is written back with toJson, copied with
 * clone and passed as a Parcel. A block of alias getters returns the same fields under other
 * names, such as getAvatarUrl for the avatar link and getUid for the numeric id.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Parcelable, Cloneable {
    private long userId;
    private String uuid;
    private String userName;
    private String nickName;
    private int gender;
    private String imageUrl;
    private String introduction;
    private long createTime;
    private long updateTime;
    private int status;
    private boolean authUser;
    private int type;       //普通类型为0
    private int followCount;

    public UserInfo() {
    }

    /**
     * A null object leaves every field at its default: 0, false or null.
     */
    public UserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            userId = jsonObject.optLong("userId");
            uuid = JsonUtils.getString(jsonObject, "uuid");
            userName = JsonUtils.getString(jsonObject, "userName");
            nickName = JsonUtils.getString(jsonObject, "nickName");
            gender = jsonObject.optInt("gender");
            imageUrl = JsonUtils.getString(jsonObject, "imageUrl");
            introduction = JsonUtils.getString(jsonObject, "introduction");
            createTime = jsonObject.optLong("createTime");
            updateTime = jsonObject.optLong("updateTime");
            status = jsonObject.optInt("status");
            type = jsonObject.optInt("type");
            followCount = jsonObject.optInt("followCount");
            authUser = jsonObject.optBoolean("authUser");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with authUser as one byte near
     * the end and followCount last; only the byte 1 counts as verified.
     */
    protected UserInfo(Parcel in) {
        userId = in.readLong();
        uuid = in.readString();
        userName = in.readString();
        nickName = in.readString();
        gender = in.readInt();
        imageUrl = in.readString();
        introduction = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        status = in.readInt();
        authUser = in.readByte() == 1;
        type = in.readInt();
        followCount = in.readInt();
    }

    public long getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public boolean isAuthUser() {
        return authUser;
    }

    public int getType(){
        return type;
    }

    /**
     * Type 0 is the ordinary user; any other value, including the 1 that isReadLeader checks, is
     * not.
     */
    public boolean isNormalType(){
        return type == 0;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Unlike SimpleUser and UserIdentity, a failed put is printed and the partly filled object is
     * still returned, never null. followCount is not written, so a user rebuilt from this JSON has
     * a follow count of 0.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("userName", userName);
            jsonObject.put("nickName", nickName);
            jsonObject.put("gender", gender);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("introduction", introduction);
            jsonObject.put("createTime", createTime);
            jsonObject.put("updateTime", updateTime);
            jsonObject.put("status", status);
            jsonObject.put("authUser", authUser);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(uuid);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeInt(gender);
        dest.writeString(imageUrl);
        dest.writeString(introduction);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(status);
        dest.writeByte((byte) (authUser ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(followCount);
    }

    public static final Creator<UserInfo> CREATOR = new UserInfoCreator();

    @Override
    public String toString() {
        // The printed text leaves out type and followCount.
        return "UserInfo{" +
                "mUserId=" + userId +
                ", mUuid='" + uuid + '\'' +
                ", mUserName='" + userName + '\'' +
                ", mNickName='" + nickName + '\'' +
                ", mGender=" + gender +
                ", mImageUrl='" + imageUrl + '\'' +
                ", mIntroduction='" + introduction + '\'' +
                ", mCreateTime=" + createTime +
                ", mUpdateTime=" + updateTime +
                ", mStatus=" + status +
                ", mIsAuthUser=" + authUser +
                '}';
    }

    /**
     * Object.clone gives a field-by-field copy; all fields are primitives or Strings, so the copy
     * shares nothing that can change. Returns null if clone throws.
     */
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (Exception ex) {
        }
        return object;
    }

    public String getAvatarUrl() {
        return imageUrl;
    }

    public String getNickname() {
        return nickName;
    }

    /**
     * Reads the authUser flag, not the user type; isReadLeader checks the type instead.
     */
    public boolean isVerified() {
        return authUser;
    }

    public String getAccountName() {
        return userName;
    }

    /** The gender code: 0 for a woman. */
    public int getSex() {
        return gender;
    }

    public long getUid() {
        return userId;
    }

    /** How many users this user follows; 0 when the reply did not say. */
    public int getFollowCount() {
        return followCount;
    }

    /**
     * TextUtils.isEmpty treats both a null and an empty introduction as missing, so this returns
     * false for either.
     */
    public boolean hasDescription() {
        return !android.text.TextUtils.isEmpty(introduction);
    }

    /** Read leaders have user type 1; ordinary users 0 (see isNormalType). */
    public boolean isReadLeader() {
        return type == 1;
    }

    /** The id other records name this user by: the uuid. */
    public String getUserIdentity() {
        return uuid;
    }

    /** The id shown under the user's name. */
    public String getDisplayId() {
        // The numeric id as text, e.g. 1024 becomes "1024"; a user parsed without "userId" shows
        // "0".
        return String.valueOf(userId);
    }
}
