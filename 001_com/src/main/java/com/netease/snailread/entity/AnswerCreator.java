/*
 * Parcelable.Creator for Answer: createFromParcel rebuilds one through its Parcel constructor, and
 * newArray allocates a typed array.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AnswerCreator implements Parcelable.Creator {
    @Override
    public Answer createFromParcel(Parcel in) {
        return new Answer(in);
    }

    @Override
    public Answer[] newArray(int size) {
        return new Answer[size];
    }
}
