/*
 * Parcelable.Creator for AnswerFutureItem: createFromParcel delegates to the Parcel constructor,
 * and newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AnswerFutureItemCreator implements Parcelable.Creator {
    @Override
    public AnswerFutureItem createFromParcel(Parcel in) {
        return new AnswerFutureItem(in);
    }

    @Override
    public AnswerFutureItem[] newArray(int size) {
        return new AnswerFutureItem[size];
    }
}
