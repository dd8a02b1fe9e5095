package com.netease.snailread.view.book;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcel creator of {@link ImageCheckableButton.SaveState}. */
class SaveStateCreator implements Parcelable.Creator<ImageCheckableButton.SaveState> {

    @Override
    public ImageCheckableButton.SaveState createFromParcel(Parcel in) {
        return new ImageCheckableButton.SaveState(in);
    }

    @Override
    public ImageCheckableButton.SaveState[] newArray(int size) {
        return new ImageCheckableButton.SaveState[size];
    }
}
