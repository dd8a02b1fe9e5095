/*
 * Rebuilds UserGroupRecommendWrapper instances from a Parcel for Android's Parcelable machinery;
 * untyped callbacks delegate to typed helpers that use the Parcel constructor.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

final class UserGroupRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTyped(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTypedArray(i);
    }

    public UserGroupRecommendWrapper createTyped(Parcel parcel) {
        return new UserGroupRecommendWrapper(parcel);
    }

    public UserGroupRecommendWrapper[] newTypedArray(int i) {
        // Returns i slots, each null until filled.
        return new UserGroupRecommendWrapper[i];
    }
}
