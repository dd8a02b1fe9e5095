package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Recommend. The interface methods forward to the typed helpers.
 */
final class RecommendCreator implements Parcelable.Creator {

    public Recommend createRecommend(Parcel source) {
        return new Recommend(source);
    }

    public Recommend[] createRecommendArray(int size) {
        return new Recommend[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createRecommend(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createRecommendArray(size);
    }

}
