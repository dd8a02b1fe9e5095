/*
 * Reads a UserIdentity by delegating to UserIdentity.CREATOR and allocates UserIdentity arrays;
 * the raw Object-typed Creator methods forward to these typed helpers.
 */
package com.netease.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.UserIdentity;

final class UserIdentityCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newUserIdentityArray(size);
    }

    public UserIdentity readFromParcel(Parcel source) {
        return UserIdentity.CREATOR.createFromParcel(source);
    }

    public UserIdentity[] newUserIdentityArray(int size) {
        return new UserIdentity[size];
    }
}
