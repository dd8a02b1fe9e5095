/*
 * Parcelable.Creator for BannerGroupRecommendWrapper: createFromParcel hands the parcel to the
 * wrapper's Parcel constructor, and newArray returns a null-filled typed array of the requested
 * size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerGroupRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public BannerGroupRecommendWrapper createFromParcel(Parcel parcel) {
        return new BannerGroupRecommendWrapper(parcel);
    }

    @Override
    public BannerGroupRecommendWrapper[] newArray(int size) {
        return new BannerGroupRecommendWrapper[size];
    }
}
