/*
 * Describes a book list: its id, name, cover image, description, privacy flag, item and subscriber
 * counts, timestamps, type and whether it can be modified. The JSON constructor and toJson use the
 * same server keys, with the cover stored under imageUrl; featured has no JSON key and is carried
 * only through the Parcel and the setters. Several methods near the end are aliases over the same
 * fields, so isMine and isFeatured read the one flag that setSelected and setFeatured both set,
 * and getStoreCount and getFavoriteCount both return subscribeCount.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BLEntity implements Parcelable {

    private long bookListId;
    private String name;
    private String coverUrl;
    private String description;
    private boolean privacy;
    private int itemCount;
    private int subscribeCount;
    private long createTime;
    private long updateTime;

    /**
     * The list's type code as the server sends it; getStatus returns it as well.
     */
    private int type;

    private boolean modifiable;   //书单是否可被修改

    /**
     * Not read from or written to JSON; only the Parcel, setFeatured and setSelected change it.
     */
    private boolean featured;


    public BLEntity() {
        super();
    }

    /**
     * Missing keys fall back to org.json defaults: 0 for numbers, false for flags and an empty
     * string for text. A null json leaves every field at its Java default, so the text fields stay
     * null.
     */
    public BLEntity(org.json.JSONObject json) {
        if(json != null) {
            bookListId = json.optLong("bookListId");
            name = json.optString("name");
            coverUrl = json.optString("imageUrl");
            description = json.optString("description");
            privacy = json.optBoolean("privacy");
            itemCount = json.optInt("itemCount");
            subscribeCount = json.optInt("subscribeCount");
            createTime = json.optLong("createTime");
            updateTime = json.optLong("updateTime");
            type = json.optInt("type");
            modifiable = json.optBoolean("modifiable", false);
        }
    }

    /**
     * Returns null if any put fails; featured is not written.
     */
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject();
            json.put("bookListId", bookListId);
            json.put("name", name);
            json.put("imageUrl", coverUrl);
            json.put("description", description);
            json.put("privacy", privacy);
            json.put("itemCount", itemCount);
            json.put("subscribeCount", subscribeCount);
            json.put("createTime", createTime);
            json.put("updateTime", updateTime);
            json.put("type", type);
            json.put("modifiable", modifiable);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }
    /**
     * Reads in exactly the order writeToParcel writes: id, three strings, the privacy and featured
     * bytes, two ints, two longs, type, then the modifiable byte. Changing one side without the
     * other shifts every later field.
     */
    protected BLEntity(Parcel in) {
        bookListId = in.readLong();
        name = in.readString();
        coverUrl = in.readString();
        description = in.readString();
        privacy = in.readByte() != 0;
        featured = in.readByte() != 0;
        itemCount = in.readInt();
        subscribeCount = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        type = in.readInt();
        modifiable = in.readByte() != 0;
    }

    public static final Creator<BLEntity> CREATOR = new BLEntityCreator();

    public long getBookListId() {
        return bookListId;
    }

    public void setBookListId(long bookListId) {
        this.bookListId = bookListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subScribeCount) {
        this.subscribeCount = subScribeCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int bookListType) {
        type = bookListType;
    }

    public boolean isModifiable() {
        return modifiable;
    }


    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    @Override
    public String toString() {
        return "BLEntity{" +
                "mId=" + bookListId +
                ", mName='" + name + '\'' +
                ", mCoverUrl='" + coverUrl + '\'' +
                ", mDescription='" + description + '\'' +
                ", mIsPrivacy=" + privacy +
                ", mItemCount=" + itemCount +
                ", mSubScribeCount=" + subscribeCount +
                ", mCreateTime=" + createTime +
                ", mUpdateTime=" + updateTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookListId);
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(description);
        // Booleans go as single bytes, 1 for true, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (privacy ? 1 : 0));
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeInt(itemCount);
        dest.writeInt(subscribeCount);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(type);
        dest.writeByte((byte)(modifiable ? 1 : 0));
    }

    /**
     * Builds a separate entity through the setters; featured is not copied and so stays false in
     * the result.
     */
    public BLEntity copy() {
        BLEntity entity = new BLEntity();
        entity.setBookListId(getBookListId());
        entity.setName(getName());
        entity.setCoverUrl(getCoverUrl());
        entity.setDescription(getDescription());
        entity.setPrivacy(isPrivacy());
        entity.setCreateTime(getCreateTime());
        entity.setUpdateTime(getUpdateTime());
        entity.setItemCount(getItemCount());
        entity.setSubscribeCount(getSubscribeCount());
        entity.setType(getType());
        entity.setModifiable(isModifiable());
        return entity;
    }

    /**
     * getId, getTitle and isPrivate return bookListId, name and privacy, the same values as
     * getBookListId, getName and isPrivacy.
     */
    public long getId() {
        return bookListId;
    }

    public String getTitle() {
        return name;
    }

    public boolean isPrivate() {
        return privacy;
    }

    /** How many users keep (subscribe to) the list. */
    public int getStoreCount() {
        return subscribeCount;
    }

    /**
     * Same value as getStoreCount and getSubscribeCount.
     */
    public int getFavoriteCount() {
        return subscribeCount;
    }

    /** True for the signed-in user's own lists. */
    public boolean isMine() {
        return featured;
    }

    /**
     * Writes featured, so isMine and isFeatured then return the given value.
     */
    public void setSelected(boolean selected) {
        setFeatured(selected);
    }

    /** The list's kind, as the server sends it in type. */
    public int getStatus() {
        return type;
    }

    /**
     * Same as setName.
     */
    public void setTitle(String title) {
        setName(title);
    }
}
