/*
 * Parcelable.Creator for ContentEntry. Its two interface methods forward to typed helpers: one
 * rebuilds an entry through ContentEntry's Parcel constructor, and the other returns a
 * ContentEntry array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ContentEntryCreator implements Parcelable.Creator {

    public ContentEntry createContentEntry(Parcel source) {
        return new ContentEntry(source);
    }

    public ContentEntry[] createContentEntryArray(int size) {
        return new ContentEntry[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createContentEntry(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createContentEntryArray(size);
    }

}
