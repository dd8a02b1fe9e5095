/*
 * Parcelable.Creator for BLIBookNoteRemark: createFromParcel delegates to the Parcel constructor,
 * and newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BLIBookNoteRemarkCreator implements Parcelable.Creator {
    @Override
    public BLIBookNoteRemark createFromParcel(Parcel in) {
        return new BLIBookNoteRemark(in);
    }

    @Override
    public BLIBookNoteRemark[] newArray(int size) {
        return new BLIBookNoteRemark[size];
    }
}
