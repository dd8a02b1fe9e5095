/*
 * Rebuilds RelatedBooks through its protected Parcel constructor and allocates typed arrays; the
 * raw Object-typed Creator methods forward to the typed helpers.
 */
package com.netease.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class RelatedBooksCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newRelatedBooksArray(size);
    }

    public RelatedBooks readFromParcel(Parcel source) {
        return new RelatedBooks(source);
    }

    public RelatedBooks[] newRelatedBooksArray(int size) {
        return new RelatedBooks[size];
    }
}
