/*
 * Rebuilds AnswerRecommendWrapper instances from a Parcel for Android's Parcelable machinery; each
 * untyped callback delegates to a typed helper, and reading goes through the wrapper's Parcel
 * constructor.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

final class AnswerRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTyped(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTypedArray(i);
    }

    public AnswerRecommendWrapper createTyped(Parcel parcel) {
        return new AnswerRecommendWrapper(parcel);
    }

    public AnswerRecommendWrapper[] newTypedArray(int i) {
        // Returns an array of i slots, each starting null.
        return new AnswerRecommendWrapper[i];
    }
}
