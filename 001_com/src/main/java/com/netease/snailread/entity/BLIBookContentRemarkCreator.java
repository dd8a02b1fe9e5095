/*
 * Parcelable.Creator for BLIBookContentRemark: createFromParcel delegates to the Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLIBookContentRemarkCreator implements Parcelable.Creator {
    @Override
    public BLIBookContentRemark createFromParcel(Parcel in) {
        return new BLIBookContentRemark(in);
    }

    @Override
    public BLIBookContentRemark[] newArray(int size) {
        return new BLIBookContentRemark[size];
    }
}
