/*
 * Parcelable creator for BookRecommendWrapper: createFromParcel rebuilds the wrapper through its
 * Parcel constructor, and newArray returns a typed BookRecommendWrapper array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookRecommendWrapper fromParcel(Parcel source) {
        return new BookRecommendWrapper(source);
    }

    public final BookRecommendWrapper[] arrayOf(int size) {
        return new BookRecommendWrapper[size];
    }
}
