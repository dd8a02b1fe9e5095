/*
 * Holds one person's recommendation: its ID, title, the resource it points to, when it was made,
 * and a like count. getTitle and getCreateTime are aliases for getRecommendTitle and
 * getRecommendTime. toString lists every field under m-prefixed labels.
 */
package com.netease.snailread.entity;

public class PersonRecommend {

    private long recommendId;
    private String recommendTitle;
    private String resourceId;
    private String resourceType;
    private long recommendTime;
    private int likeCount;

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public long getRecommendTime() {
        return recommendTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public String toString() {
        return "PersonRecommend{" +
                "mRecommendID=" + recommendId +
                ", mRecommendTitle='" + recommendTitle + '\'' +
                ", mResourceID='" + resourceId + '\'' +
                ", mResourceType='" + resourceType + '\'' +
                ", mRecommendTime=" + recommendTime +
                ", mLikeCount=" + likeCount +
                '}';
    }

    /**
     * Returns the same value as getRecommendTitle, so callers can use either name.
     */
    public String getTitle() {
        return getRecommendTitle();
    }

    /**
     * Returns recommendTime, so the "create time" here is the recommendation's time.
     */
    public long getCreateTime() {
        return getRecommendTime();
    }
}
