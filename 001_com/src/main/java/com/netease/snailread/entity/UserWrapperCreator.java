/*
 * Parcelable.Creator for UserWrapper: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class UserWrapperCreator implements Parcelable.Creator {
    @Override
    public UserWrapper createFromParcel(Parcel in) {
        return new UserWrapper(in);
    }

    @Override
    public UserWrapper[] newArray(int size) {
        return new UserWrapper[size];
    }
}
