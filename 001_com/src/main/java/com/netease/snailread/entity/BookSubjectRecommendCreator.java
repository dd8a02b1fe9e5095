/*
 * Parcelable creator for BookSubjectRecommend: createFromParcel builds an instance through its
 * Parcel constructor, and newArray returns a typed BookSubjectRecommend array of the requested
 * size behind the raw signature.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookSubjectRecommendCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookSubjectRecommend fromParcel(Parcel source) {
        return new BookSubjectRecommend(source);
    }

    public final BookSubjectRecommend[] arrayOf(int size) {
        return new BookSubjectRecommend[size];
    }
}
