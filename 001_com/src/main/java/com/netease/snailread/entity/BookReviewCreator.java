package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for BookReview: createFromParcel rebuilds a review through its Parcel
 * constructor, and newArray returns a typed BookReview array of the requested size.
 */
final class BookReviewCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReview fromParcel(Parcel source) {
        return new BookReview(source);
    }

    public final BookReview[] arrayOf(int size) {
        return new BookReview[size];
    }
}
