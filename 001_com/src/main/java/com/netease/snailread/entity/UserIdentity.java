/*
 * Holds a user's verified identity (kind, title, description, background picture and follow,
 * recommend and review counts) that is parsed from JSON, written back with toJson, copied by clone
 * and passed as a Parcel. Several getters are aliases over the same fields: isVerified uses the
 * read-leader check, title and description each back two more getters, and getAvatarUrl returns
 * the background link.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class UserIdentity implements Parcelable, Cloneable{

    public UserIdentity() {
    }

    private long userId;
    private String type;
    private String title;
    private String description;
    private String backgroundUrl;
    private int followerCount;
    private int recommendCount;
    private int followCount;
    private int reviewCount;

    /**
     * A null object leaves counts at 0 and strings at null; otherwise each count falls back to 0
     * when its key is missing.
     */
    public UserIdentity(JSONObject jsonObject) {
        if (jsonObject != null){
            userId = jsonObject.optLong("userId");
            type = JsonUtils.getString(jsonObject, "type");
            title = JsonUtils.getString(jsonObject, "title");
            description = JsonUtils.getString(jsonObject, "description");
            backgroundUrl = JsonUtils.getString(jsonObject, "backgroundUrl");
            followerCount = jsonObject.optInt("followerCount");
            recommendCount = jsonObject.optInt("recommendCount");
            followCount = jsonObject.optInt("followCount");
            reviewCount = jsonObject.optInt("reviewCount");
        }
    }

    /**
     * Writes all nine fields under the keys the JSON constructor reads; returns null if any put
     * throws.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("type", type);
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            jsonObject.put("backgroundUrl", backgroundUrl);
            jsonObject.put("followerCount", followerCount);
            jsonObject.put("recommendCount", recommendCount);
            jsonObject.put("followCount", followCount);
            jsonObject.put("reviewCount", reviewCount);
        } catch (Exception e){
            jsonObject = null;
        }
        return jsonObject;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public String getDescription() {
        return description;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Compares the type ignoring case, so "ReadLeader" and "READLEADER" both match; a null type
     * gives false.
     */
    public boolean isReadLeader(){
        return type != null && type.equalsIgnoreCase("readleader");
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    /**
     * Object.clone makes a field-by-field copy, and every field here is a primitive or a String,
     * which cannot be changed; UserWrapper.copy relies on this. The empty catch turns a failure
     * into a null result.
     */
    public Object clone(){
        Object object = null;
        try{
            object = super.clone();
        }catch(Exception ex){
        }
        return object;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; a new field must go at the same
     * position in both.
     */
    protected UserIdentity(Parcel in) {
        userId = in.readLong();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        backgroundUrl = in.readString();
        followerCount = in.readInt();
        recommendCount = in.readInt();
        followCount = in.readInt();
        reviewCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(backgroundUrl);
        dest.writeInt(followerCount);
        dest.writeInt(recommendCount);
        dest.writeInt(followCount);
        dest.writeInt(reviewCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserIdentity> CREATOR = new UserIdentityCreator();

    /**
     * True only for the read-leader type, through isReadLeader.
     */
    public boolean isVerified() {
        return isReadLeader();
    }

    public String getVerifiedName() {
        return title;
    }

    public String getVerifiedDescription() {
        return description;
    }

    public String getAuthTitle() {
        return title;
    }

    public String getAuthDescription() {
        return description;
    }

    /** The picture at the top of the user's page. */
    public String getAvatarUrl() {
        return backgroundUrl;
    }
}
