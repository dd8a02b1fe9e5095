/*
 * Parcelable creator for BookReviewTextItem: createFromParcel builds the item through its Parcel
 * constructor, and newArray returns a typed BookReviewTextItem array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookReviewTextItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReviewTextItem fromParcel(Parcel source) {
        return new BookReviewTextItem(source);
    }

    public final BookReviewTextItem[] arrayOf(int size) {
        return new BookReviewTextItem[size];
    }
}
