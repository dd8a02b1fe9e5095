/*
 * Parcelable.Creator for AnswerImageItem: createFromParcel delegates to the Parcel constructor,
 * and newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AnswerImageItemCreator implements Parcelable.Creator {
    @Override
    public AnswerImageItem createFromParcel(Parcel in) {
        return new AnswerImageItem(in);
    }

    @Override
    public AnswerImageItem[] newArray(int size) {
        return new AnswerImageItem[size];
    }
}
