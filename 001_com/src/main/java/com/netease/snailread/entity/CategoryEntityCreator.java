/*
 * Parcelable creator for CategoryEntity: createFromParcel builds an entity through its Parcel
 * constructor, and newArray returns a typed CategoryEntity array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return arrayOf(size);
    }

    public final CategoryEntity fromParcel(Parcel source) {
        return new CategoryEntity(source);
    }

    public final CategoryEntity[] arrayOf(int size) {
        return new CategoryEntity[size];
    }
}
