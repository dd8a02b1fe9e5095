package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

/**
 * One comment (or reply) on a resource: a book, a book list, a review, a note...
 */
public class Comment implements Parcelable {

    /** status of a comment that is shown; any other status means it was deleted or blocked. */
    public static final int STATUS_NORMAL = 0;

    private long commentId;
    private String content;
    private long createTime;
    private int likeCount;
    private int replyCount;
    private String resourceId;
    private String resourceType;
    private int status;

    public Comment() {
    }

    /** A null object leaves every field at its default. Missing numbers read as 0. */
    public Comment(JSONObject json) {
        if (json != null) {
            commentId = json.optLong("commentId");
            content = JsonUtils.getString(json, "content");
            createTime = json.optLong("createTime");
            likeCount = json.optInt("likeCount");
            replyCount = json.optInt("replyCount");
            resourceId = JsonUtils.getString(json, "resourceId");
            resourceType = JsonUtils.getString(json, "resourceType");
            status = json.optInt("status", STATUS_NORMAL);
        }
    }

    /** Order must match writeToParcel. */
    protected Comment(Parcel in) {
        commentId = in.readLong();
        content = in.readString();
        createTime = in.readLong();
        likeCount = in.readInt();
        replyCount = in.readInt();
        resourceId = in.readString();
        resourceType = in.readString();
        status = in.readInt();
    }

    public static final Creator<Comment> CREATOR = new CommentCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(commentId);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(likeCount);
        dest.writeInt(replyCount);
        dest.writeString(resourceId);
        dest.writeString(resourceType);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCommentId() {
        return commentId;
    }

    public long getId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getPraiseCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    /** False once the comment was deleted or blocked. */
    public boolean isAvailable() {
        return status == STATUS_NORMAL;
    }
}
