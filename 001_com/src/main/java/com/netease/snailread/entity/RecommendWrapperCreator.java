package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator; each RecommendWrapper is rebuilt by its Parcel constructor.
 */
final class RecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public RecommendWrapper createFromParcel(Parcel in) {
        return new RecommendWrapper(in);
    }

    @Override
    public RecommendWrapper[] newArray(int size) {
        return new RecommendWrapper[size];
    }
}
