/*
 * Parcelable creator for BookReviewImageItem: createFromParcel builds the item through its Parcel
 * constructor, and newArray returns a typed BookReviewImageItem array of the requested size behind
 * the raw signature.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookReviewImageItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReviewImageItem fromParcel(Parcel source) {
        return new BookReviewImageItem(source);
    }

    public final BookReviewImageItem[] arrayOf(int size) {
        return new BookReviewImageItem[size];
    }
}
