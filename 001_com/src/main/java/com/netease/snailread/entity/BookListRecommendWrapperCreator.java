/*
 * Parcelable creator for BookListRecommendWrapper: createFromParcel builds an instance through its
 * Parcel constructor, and newArray returns a typed BookListRecommendWrapper array of the requested
 * size behind the raw Object[] signature.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookListRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookListRecommendWrapper fromParcel(Parcel source) {
        return new BookListRecommendWrapper(source);
    }

    public final BookListRecommendWrapper[] arrayOf(int size) {
        return new BookListRecommendWrapper[size];
    }
}
