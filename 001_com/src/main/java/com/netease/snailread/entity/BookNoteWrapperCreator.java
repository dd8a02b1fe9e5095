/*
 * Parcelable creator for BookNoteWrapper: createFromParcel builds a wrapper through its Parcel
 * constructor, and newArray returns a typed BookNoteWrapper array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookNoteWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookNoteWrapper fromParcel(Parcel source) {
        return new BookNoteWrapper(source);
    }

    public final BookNoteWrapper[] arrayOf(int size) {
        return new BookNoteWrapper[size];
    }
}
