/*
 * Parcelable.Creator for CommentWrapper. createFromParcel and newArray forward to typed helpers
 * that call the Parcel constructor or allocate a CommentWrapper array of the given size, so
 * unparcelling yields correctly typed objects and arrays.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentWrapperCreator implements Parcelable.Creator {

    public CommentWrapper createCommentWrapper(Parcel source) {
        return new CommentWrapper(source);
    }

    public CommentWrapper[] createCommentWrapperArray(int size) {
        return new CommentWrapper[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createCommentWrapper(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createCommentWrapperArray(size);
    }

}
