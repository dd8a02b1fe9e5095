/*
 * Parcelable creator for BookWrapper: createFromParcel rebuilds a wrapper through its Parcel
 * constructor, and newArray returns a typed BookWrapper array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookWrapper fromParcel(Parcel source) {
        return new BookWrapper(source);
    }

    public final BookWrapper[] arrayOf(int size) {
        return new BookWrapper[size];
    }
}
