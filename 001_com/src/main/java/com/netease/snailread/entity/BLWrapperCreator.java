/*
 * Parcelable.Creator for BLWrapper: createFromParcel rebuilds one through its Parcel constructor,
 * and newArray allocates a typed array.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLWrapperCreator implements Parcelable.Creator {
    @Override
    public BLWrapper createFromParcel(Parcel in) {
        return new BLWrapper(in);
    }

    @Override
    public BLWrapper[] newArray(int size) {
        return new BLWrapper[size];
    }
}
