/*
 * Parcelable.Creator for BLEntity: createFromParcel rebuilds one through its Parcel constructor,
 * and newArray allocates a typed array.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLEntityCreator implements Parcelable.Creator {
    @Override
    public BLEntity createFromParcel(Parcel in) {
        return new BLEntity(in);
    }

    @Override
    public BLEntity[] newArray(int size) {
        return new BLEntity[size];
    }
}
