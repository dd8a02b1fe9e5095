package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for BookTag.
 */
final class BookTagCreator implements Parcelable.Creator<BookTag> {

    @Override
    public BookTag createFromParcel(Parcel in) {
        return new BookTag(in);
    }

    @Override
    public BookTag[] newArray(int size) {
        return new BookTag[size];
    }

}
