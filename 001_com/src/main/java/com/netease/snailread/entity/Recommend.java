/*
 * Holds one recommendation: its id, its text, the id and type of the resource it points to, a like
 * count, a creation time, a status and an attachInfo string. It is built from JSON or a Parcel and
 * written back to both. attachInfo is kept as raw text, which ImageRecommendWrapper parses as
 * JSON. Several getters present the fields under other names: content, label, category, id and
 * uuid.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommend implements Parcelable {

    private long recommendId;
    private String recommend;
    private String resourceId;
    private String resourceType;
    private int likeCount;
    private long createTime;
    private int status;
    private String attachInfo;          // 附加信息

    public Recommend(JSONObject json) {
        // A null object leaves all fields at their defaults. There is no no-argument constructor,
        // so every instance comes from JSON or a Parcel.
        if (json != null) {
            this.recommendId = json.optLong("recommendId");
            this.recommend = JsonUtils.getString(json, "recommend");
            this.resourceId = JsonUtils.getString(json, "resourceId");
            this.resourceType = JsonUtils.getString(json, "resourceType");
            this.likeCount = json.optInt("likeCount");
            this.createTime = json.optLong("createTime");
            this.status = json.optInt("status");
            this.attachInfo = JsonUtils.getString(json, "attachInfo");
        }
    }

    public JSONObject toJson() {
        // Unlike the other toJson methods in these entities, a JSONException returns the object
        // with the keys put so far instead of null. Null strings are left out because put drops
        // them.
        JSONObject json = new JSONObject();
        try {
            json.put("recommendId", recommendId);
            json.put("recommend", recommend);
            json.put("resourceId", resourceId);
            json.put("resourceType", resourceType);
            json.put("likeCount", likeCount);
            json.put("createTime", createTime);
            json.put("status", status);
            json.put("attachInfo", attachInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    public String getRecommend() {
        return recommend;
    }

    /** The recommendation text; the feed shows it as the item's title. */
    public String getContent() {
        return recommend;
    }

    /** The time the feed item is labelled with: when it was recommended. */
    public long getLabel() {
        return createTime;
    }

    /** What the feed item is about: its resource type ("BookReview", "UserGroup", ...). */
    public String getCategory() {
        return resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * count may be negative to take a like back: 5 plus -1 gives 4.
     */
    public void addLikeCount(int count) {
        this.likeCount += count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    protected Recommend(Parcel in) {
        // Reads the eight fields in the order writeToParcel writes them.
        recommendId = in.readLong();
        recommend = in.readString();
        resourceId = in.readString();
        resourceType = in.readString();
        likeCount = in.readInt();
        createTime = in.readLong();
        status = in.readInt();
        attachInfo = in.readString();
    }

    public static final Creator<Recommend> CREATOR = new RecommendCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recommendId);
        dest.writeString(recommend);
        dest.writeString(resourceId);
        dest.writeString(resourceType);
        dest.writeInt(likeCount);
        dest.writeLong(createTime);
        dest.writeInt(status);
        dest.writeString(attachInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the same value as getRecommendId.
     */
    public long getId() {
        return recommendId;
    }

    /** The feed item's id as text, the form the delete request takes. */
    public String getUuid() {
        // For example, id 42 gives "42".
        return String.valueOf(recommendId);
    }

    /**
     * Same as addLikeCount.
     */
    public void addPraiseCount(int count) {
        addLikeCount(count);
    }
}
