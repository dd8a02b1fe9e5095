/*
 * Bundles a recommendation with its user info, whether the current user liked it, the related book
 * wrapper and a read count. isLiked is an alias for isCurrentUserLiked, and toString nests each
 * member's own toString.
 */
package com.netease.snailread.entity;

public class PersonRecommendWrapper {

    private PersonRecommend recommend;

    private UserInfo userInfo;

    private boolean currentUserLiked;

    private BookWrapper bookWrapper;

    private int readCount;

    public PersonRecommend getRecommend() {
        return recommend;
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    public BookWrapper getBookWrapper() {
        return bookWrapper;
    }

    public int getReadCount() {
        return readCount;
    }

    @Override
    public String toString() {
        // Null members print as "null" through string concatenation, so toString works on a partly
        // filled wrapper.
        return "PersonRecommendWrapper{" +
                "mRecommend=" + recommend +
                ", mUserInfo=" + userInfo +
                ", mCurrentUserLiked=" + currentUserLiked +
                ", mBookWrapper=" + bookWrapper +
                ", mReadCount=" + readCount +
                '}';
    }

    public boolean isLiked() {
        return isCurrentUserLiked();
    }
}
