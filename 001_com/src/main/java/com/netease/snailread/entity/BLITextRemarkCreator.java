/*
 * Parcelable.Creator for BLITextRemark: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLITextRemarkCreator implements Parcelable.Creator {
    @Override
    public BLITextRemark createFromParcel(Parcel in) {
        return new BLITextRemark(in);
    }

    @Override
    public BLITextRemark[] newArray(int size) {
        return new BLITextRemark[size];
    }
}
