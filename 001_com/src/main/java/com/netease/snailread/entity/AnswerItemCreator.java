/*
 * Parcelable.Creator for AnswerItem: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AnswerItemCreator implements Parcelable.Creator {
    @Override
    public AnswerItem createFromParcel(Parcel in) {
        return new AnswerItem(in);
    }

    @Override
    public AnswerItem[] newArray(int size) {
        return new AnswerItem[size];
    }
}
