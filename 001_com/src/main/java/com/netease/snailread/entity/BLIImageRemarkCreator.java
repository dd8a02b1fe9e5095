/*
 * Parcelable.Creator for BLIImageRemark: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLIImageRemarkCreator implements Parcelable.Creator {
    @Override
    public BLIImageRemark createFromParcel(Parcel in) {
        return new BLIImageRemark(in);
    }

    @Override
    public BLIImageRemark[] newArray(int size) {
        return new BLIImageRemark[size];
    }
}
