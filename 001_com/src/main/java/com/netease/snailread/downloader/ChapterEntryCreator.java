/*
 * Parcelable creator behind ChapterEntry.CREATOR: it rebuilds entries through the protected Parcel
 * constructor and makes arrays of the requested size for Android's unparceling.
 */
package com.netease.snailread.downloader;

import android.os.Parcel;
import android.os.Parcelable;

final class ChapterEntryCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source)
    {
        return fromParcel(source);
    }

    @Override
    public Object[] newArray(int size)
    {
        return createArray(size);
    }

    public ChapterEntry fromParcel(Parcel in)
    {
        return new ChapterEntry(in);
    }

    public ChapterEntry[] createArray(int size)
    {
        return new ChapterEntry[size];
    }
}
