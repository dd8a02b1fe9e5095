package com.netease.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds UserWrapper through its protected Parcel constructor and allocates typed arrays; the
 * raw Object-typed Creator methods forward to the typed helpers.
 */
final class UserWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newUserWrapperArray(size);
    }

    public UserWrapper readFromParcel(Parcel source) {
        return new UserWrapper(source);
    }

    public UserWrapper[] newUserWrapperArray(int size) {
        return new UserWrapper[size];
    }
}
