package com.netease.exposurestatis.detector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a detector found for one view: its adapter position and its state
 * (1 exposed enough, 0 partly visible, -1 out of range or not measurable).
 */
public class ExposureInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ExposureInfoCreator();

    private int position;
    private int state;

    public ExposureInfo(int position, int state) {
        this.position = position;
        this.state = state;
    }

    protected ExposureInfo(Parcel in) {
        this.position = in.readInt();
        this.state = in.readInt();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(state);
    }
}
