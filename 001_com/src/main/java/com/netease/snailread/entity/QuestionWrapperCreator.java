/*
 * Parcelable.Creator for QuestionWrapper. createFromParcel and newArray forward to typed helpers
 * that use QuestionWrapper's Parcel constructor or allocate a QuestionWrapper array of the given
 * size, keeping both results properly typed.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class QuestionWrapperCreator implements Parcelable.Creator {

    public QuestionWrapper createQuestionWrapper(Parcel source) {
        return new QuestionWrapper(source);
    }

    public QuestionWrapper[] createQuestionWrapperArray(int size) {
        return new QuestionWrapper[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createQuestionWrapper(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createQuestionWrapperArray(size);
    }

}
