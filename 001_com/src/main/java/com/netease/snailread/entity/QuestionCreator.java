/*
 * Parcelable.Creator for Question. The interface methods forward to typed helpers that rebuild a
 * Question through its Parcel constructor or return a Question array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class QuestionCreator implements Parcelable.Creator {

    public Question createQuestion(Parcel source) {
        return new Question(source);
    }

    public Question[] createQuestionArray(int size) {
        return new Question[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createQuestion(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createQuestionArray(size);
    }

}
