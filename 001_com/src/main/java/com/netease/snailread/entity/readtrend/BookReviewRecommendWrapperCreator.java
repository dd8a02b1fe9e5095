/*
 * Rebuilds BookReviewRecommendWrapper instances from a Parcel for Android's Parcelable machinery;
 * each untyped callback delegates to a typed helper built on the Parcel constructor.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

final class BookReviewRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTyped(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTypedArray(i);
    }

    public BookReviewRecommendWrapper createTyped(Parcel parcel) {
        return new BookReviewRecommendWrapper(parcel);
    }

    public BookReviewRecommendWrapper[] newTypedArray(int i) {
        // Returns an array of i slots, all null at first.
        return new BookReviewRecommendWrapper[i];
    }
}
