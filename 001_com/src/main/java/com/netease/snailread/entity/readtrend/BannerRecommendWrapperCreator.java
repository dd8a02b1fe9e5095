/*
 * Rebuilds BannerRecommendWrapper instances from a Parcel for Android's Parcelable machinery;
 * untyped callbacks hand off to typed helpers that call the Parcel constructor.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTyped(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTypedArray(i);
    }

    public BannerRecommendWrapper createTyped(Parcel parcel) {
        return new BannerRecommendWrapper(parcel);
    }

    public BannerRecommendWrapper[] newTypedArray(int i) {
        // Returns i empty slots, each starting null.
        return new BannerRecommendWrapper[i];
    }
}
