/*
 * Parcelable creator that rebuilds a BLIRemarkType from a parcel by using the int it reads as an
 * index into BLIRemarkType.values(), so the writer must have stored that position.
 */
package com.netease.snailread.enumeration;

import android.os.Parcel;
import android.os.Parcelable;

final class RemarkTypeCreator
        implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }

    public BLIRemarkType readFromParcel(Parcel parcel) {
        return BLIRemarkType.values()[parcel.readInt()];
    }

    public BLIRemarkType[] createArray(int i) {
        return new BLIRemarkType[i];
    }

    RemarkTypeCreator() {
    }
}
