package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for BookReviewBookItem: createFromParcel builds the item through its Parcel
 * constructor, and newArray returns a typed BookReviewBookItem array of the requested size.
 */
final class BookReviewBookItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReviewBookItem fromParcel(Parcel source) {
        return new BookReviewBookItem(source);
    }

    public final BookReviewBookItem[] arrayOf(int size) {
        return new BookReviewBookItem[size];
    }
}
