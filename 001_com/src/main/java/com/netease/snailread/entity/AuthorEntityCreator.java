/*
 * Parcelable.Creator for AuthorEntity: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthorEntityCreator implements Parcelable.Creator {
    @Override
    public AuthorEntity createFromParcel(Parcel in) {
        return new AuthorEntity(in);
    }

    @Override
    public AuthorEntity[] newArray(int size) {
        return new AuthorEntity[size];
    }
}
