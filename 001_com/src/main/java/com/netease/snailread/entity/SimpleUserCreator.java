package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds each SimpleUser through its Parcel constructor.
 */
final class SimpleUserCreator implements Parcelable.Creator {
    @Override
    public SimpleUser createFromParcel(Parcel in) {
        return new SimpleUser(in);
    }

    @Override
    public SimpleUser[] newArray(int size) {
        return new SimpleUser[size];
    }
}
