/*
 * Rebuilds BookGroupRecommendWrapper instances from a Parcel for Android's Parcelable machinery,
 * routing each untyped callback through a typed helper that uses the Parcel constructor.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

final class BookGroupRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTyped(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTypedArray(i);
    }

    public BookGroupRecommendWrapper createTyped(Parcel parcel) {
        return new BookGroupRecommendWrapper(parcel);
    }

    public BookGroupRecommendWrapper[] newTypedArray(int i) {
        // The new array holds i null slots.
        return new BookGroupRecommendWrapper[i];
    }
}
