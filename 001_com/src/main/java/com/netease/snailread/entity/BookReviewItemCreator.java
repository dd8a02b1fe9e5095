/*
 * Parcelable creator for BookReviewItem: createFromParcel delegates to the item's Parcel
 * constructor, and newArray returns a typed BookReviewItem array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookReviewItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReviewItem fromParcel(Parcel source) {
        return new BookReviewItem(source);
    }

    public final BookReviewItem[] arrayOf(int size) {
        return new BookReviewItem[size];
    }
}
