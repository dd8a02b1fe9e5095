/*
 * Parcelable.Creator for Comment. The raw-typed interface methods delegate to typed helpers, which
 * rebuild a Comment through its Parcel constructor or allocate an empty Comment array of the
 * requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentCreator implements Parcelable.Creator {

    public Comment createComment(Parcel source) {
        return new Comment(source);
    }


    @Override
    public Object createFromParcel(Parcel source) {
        return createComment(source);
    }

    public Comment[] createCommentArray(int size) {
        return new Comment[size];
    }

    @Override
    public Object[] newArray(int size) {
        return createCommentArray(size);
    }

}
