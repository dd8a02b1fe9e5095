/*
 * Parcelable.Creator for UserRecommendWrapper: createFromParcel delegates to the Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class UserRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public UserRecommendWrapper createFromParcel(Parcel in) {
        return new UserRecommendWrapper(in);
    }

    @Override
    public UserRecommendWrapper[] newArray(int size) {
        return new UserRecommendWrapper[size];
    }
}
