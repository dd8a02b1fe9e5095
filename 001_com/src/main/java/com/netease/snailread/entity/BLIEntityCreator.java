/*
 * Parcelable.Creator for BLIEntity: createFromParcel rebuilds one through its Parcel constructor,
 * and newArray allocates a typed array.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLIEntityCreator implements Parcelable.Creator {
    @Override
    public BLIEntity createFromParcel(Parcel in) {
        return new BLIEntity(in);
    }

    @Override
    public BLIEntity[] newArray(int size) {
        return new BLIEntity[size];
    }
}
