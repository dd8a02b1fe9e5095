/*
 * Rebuilds BookInfoEntity objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays of the requested size for the Parcelable framework.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookInfoEntityCreator implements Parcelable.Creator<BookInfoEntity> {
    public BookInfoEntity createFromParcel(Parcel in) {
        return new BookInfoEntity(in);
    }

    public BookInfoEntity[] newArray(int size) {
        return new BookInfoEntity[size];
    }
}
