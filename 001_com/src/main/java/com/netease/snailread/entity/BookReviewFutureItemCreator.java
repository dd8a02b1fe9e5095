/*
 * Parcelable creator for BookReviewFutureItem: createFromParcel builds the item through its Parcel
 * constructor, and newArray returns a typed BookReviewFutureItem array of the requested size
 * behind the raw signature.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookReviewFutureItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReviewFutureItem fromParcel(Parcel source) {
        return new BookReviewFutureItem(source);
    }

    public final BookReviewFutureItem[] arrayOf(int size) {
        return new BookReviewFutureItem[size];
    }
}
