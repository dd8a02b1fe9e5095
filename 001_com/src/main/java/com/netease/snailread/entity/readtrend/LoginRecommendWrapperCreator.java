/*
 * Rebuilds LoginRecommendWrapper instances from a Parcel for Android's Parcelable machinery,
 * passing untyped callbacks to typed helpers over the Parcel constructor.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTyped(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTypedArray(i);
    }

    public LoginRecommendWrapper createTyped(Parcel parcel) {
        return new LoginRecommendWrapper(parcel);
    }

    public LoginRecommendWrapper[] newTypedArray(int i) {
        // Slots in the new array start null.
        return new LoginRecommendWrapper[i];
    }
}
