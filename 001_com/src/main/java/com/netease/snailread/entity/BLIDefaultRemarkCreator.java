/*
 * Parcelable.Creator for BLIDefaultRemark: createFromParcel delegates to the Parcel constructor,
 * and newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLIDefaultRemarkCreator implements Parcelable.Creator {
    @Override
    public BLIDefaultRemark createFromParcel(Parcel in) {
        return new BLIDefaultRemark(in);
    }

    @Override
    public BLIDefaultRemark[] newArray(int size) {
        return new BLIDefaultRemark[size];
    }
}
