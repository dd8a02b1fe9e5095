/*
 * Parcelable creator for BookReviewWrapper: createFromParcel rebuilds the wrapper through its
 * Parcel constructor, and newArray returns a typed BookReviewWrapper array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookReviewWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReviewWrapper fromParcel(Parcel source) {
        return new BookReviewWrapper(source);
    }

    public final BookReviewWrapper[] arrayOf(int size) {
        return new BookReviewWrapper[size];
    }
}
