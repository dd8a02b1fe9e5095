/*
 * Untyped Parcelable creator for ExposureInfo. The two raw Creator methods delegate to typed
 * helpers, which call the ExposureInfo Parcel constructor or allocate an ExposureInfo array.
 */
package com.netease.exposurestatis.detector;

import android.os.Parcel;
import android.os.Parcelable;

final class ExposureInfoCreator implements Parcelable.Creator {

    public ExposureInfo createExposureInfo(Parcel in) {
        return new ExposureInfo(in);
    }

    public ExposureInfo[] newExposureInfoArray(int size) {
        return new ExposureInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createExposureInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newExposureInfoArray(size);
    }

}
