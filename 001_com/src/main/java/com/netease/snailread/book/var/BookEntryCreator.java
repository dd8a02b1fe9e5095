/*
 * Rebuilds BookEntry objects from a Parcel through BookEntry's parcel constructor, and sizes
 * BookEntry arrays for Android's parcel framework.
 */
package com.netease.snailread.book.var;

import android.os.Parcel;
import android.os.Parcelable;

final class BookEntryCreator implements Parcelable.Creator<BookEntry> {

    @Override
    public BookEntry createFromParcel(Parcel in) {
        return new BookEntry(in);
    }

    @Override
    public BookEntry[] newArray(int size) {
        return new BookEntry[size];
    }

}
