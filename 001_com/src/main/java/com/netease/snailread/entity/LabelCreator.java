/*
 * Parcelable.Creator for Label. Both interface methods forward to typed helpers that rebuild a
 * Label through its Parcel constructor or return a Label array of the requested size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class LabelCreator implements Parcelable.Creator {

    public Label createLabel(Parcel source) {
        return new Label(source);
    }

    public Label[] createLabelArray(int size) {
        return new Label[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createLabel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createLabelArray(size);
    }

}
