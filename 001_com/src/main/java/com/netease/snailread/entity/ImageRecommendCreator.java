/*
 * Parcelable.Creator for ImageRecommendWrapper, even though the class name drops "Wrapper". The
 * raw-typed createFromParcel and newArray forward to typed helpers that use
 * ImageRecommendWrapper's Parcel constructor or allocate an array of that type with the requested
 * size.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageRecommendCreator implements Parcelable.Creator {

    public ImageRecommendWrapper createImageRecommendWrapper(Parcel source) {
        return new ImageRecommendWrapper(source);
    }

    public ImageRecommendWrapper[] createImageRecommendWrapperArray(int size) {
        return new ImageRecommendWrapper[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createImageRecommendWrapper(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createImageRecommendWrapperArray(size);
    }

}
