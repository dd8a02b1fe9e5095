/*
 * Parcelable.Creator for UserIdentity: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class UserIdentityCreator implements Parcelable.Creator {
    @Override
    public UserIdentity createFromParcel(Parcel in) {
        return new UserIdentity(in);
    }

    @Override
    public UserIdentity[] newArray(int size) {
        return new UserIdentity[size];
    }
}
