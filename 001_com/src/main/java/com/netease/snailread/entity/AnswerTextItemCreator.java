/*
 * Parcelable.Creator for AnswerTextItem: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a null-filled array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AnswerTextItemCreator implements Parcelable.Creator {
    @Override
    public AnswerTextItem createFromParcel(Parcel in) {
        return new AnswerTextItem(in);
    }

    @Override
    public AnswerTextItem[] newArray(int size) {
        return new AnswerTextItem[size];
    }
}
