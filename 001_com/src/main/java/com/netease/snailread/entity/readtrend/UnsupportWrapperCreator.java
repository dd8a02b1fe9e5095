/*
 * Rebuilds UnsupportWrapper instances from a Parcel for Android's Parcelable machinery through
 * typed helpers that call the Parcel constructor.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

final class UnsupportWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTyped(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTypedArray(i);
    }

    public UnsupportWrapper createTyped(Parcel parcel) {
        return new UnsupportWrapper(parcel);
    }

    public UnsupportWrapper[] newTypedArray(int i) {
        // Each of the i slots starts null.
        return new UnsupportWrapper[i];
    }
}
