/*
 * Parcelable creator for BookReviewNoteItem: createFromParcel builds the item through its Parcel
 * constructor, and newArray returns a typed BookReviewNoteItem array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookReviewNoteItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookReviewNoteItem fromParcel(Parcel source) {
        return new BookReviewNoteItem(source);
    }

    public final BookReviewNoteItem[] arrayOf(int size) {
        return new BookReviewNoteItem[size];
    }
}
