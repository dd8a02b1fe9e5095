/*
 * Parcelable.Creator for AnswerWrapper: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the given size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AnswerWrapperCreator implements Parcelable.Creator {
    @Override
    public AnswerWrapper createFromParcel(Parcel in) {
        return new AnswerWrapper(in);
    }

    @Override
    public AnswerWrapper[] newArray(int size) {
        return new AnswerWrapper[size];
    }
}
