/*
 * Parcelable creator for BookShelf: createFromParcel rebuilds a shelf through its Parcel
 * constructor, and newArray returns a typed BookShelf array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookShelfCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookShelf fromParcel(Parcel source) {
        return new BookShelf(source);
    }

    public final BookShelf[] arrayOf(int size) {
        return new BookShelf[size];
    }
}
