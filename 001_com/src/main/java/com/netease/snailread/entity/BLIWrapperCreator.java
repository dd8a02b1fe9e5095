/*
 * Parcelable.Creator for BLIWrapper: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLIWrapperCreator implements Parcelable.Creator {
    @Override
    public BLIWrapper createFromParcel(Parcel in) {
        return new BLIWrapper(in);
    }

    @Override
    public BLIWrapper[] newArray(int size) {
        return new BLIWrapper[size];
    }
}
