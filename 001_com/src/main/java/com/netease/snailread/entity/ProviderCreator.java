/*
 * Parcelable.Creator for Provider. createFromParcel and newArray forward to typed helpers that
 * call Provider's Parcel constructor or allocate a Provider array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ProviderCreator implements Parcelable.Creator {

    public Provider createProvider(Parcel source) {
        return new Provider(source);
    }

    public Provider[] createProviderArray(int size) {
        return new Provider[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createProvider(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createProviderArray(size);
    }

}
