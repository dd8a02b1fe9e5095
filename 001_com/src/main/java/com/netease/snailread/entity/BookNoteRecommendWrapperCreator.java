/*
 * Parcelable creator for BookNoteRecommendWrapper: createFromParcel rebuilds the wrapper through
 * its Parcel constructor, and newArray returns a typed BookNoteRecommendWrapper array of the
 * requested size behind the raw Object[] signature.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookNoteRecommendWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final BookNoteRecommendWrapper fromParcel(Parcel source) {
        return new BookNoteRecommendWrapper(source);
    }

    public final BookNoteRecommendWrapper[] arrayOf(int size) {
        return new BookNoteRecommendWrapper[size];
    }
}
