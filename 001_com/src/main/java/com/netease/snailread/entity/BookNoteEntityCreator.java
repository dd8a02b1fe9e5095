/*
 * Parcelable creator for BookNoteEntity: createFromParcel delegates to the entity's Parcel
 * constructor, and newArray hands back a typed BookNoteEntity array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookNoteEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookNoteEntity fromParcel(Parcel source) {
        return new BookNoteEntity(source);
    }

    public final BookNoteEntity[] arrayOf(int size) {
        return new BookNoteEntity[size];
    }
}
