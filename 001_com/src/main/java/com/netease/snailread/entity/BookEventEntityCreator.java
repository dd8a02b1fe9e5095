/*
 * Rebuilds BookEventEntity objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays of the requested size for the Parcelable framework.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookEventEntityCreator implements Parcelable.Creator<BookEventEntity> {
    public BookEventEntity createFromParcel(Parcel in) {
        return new BookEventEntity(in);
    }

    public BookEventEntity[] newArray(int size) {
        return new BookEventEntity[size];
    }
}
