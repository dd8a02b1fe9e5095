/*
 * Stands for a feed item with no fields of its own, carrying only the base wrapper data under type
 * 12; the no-argument constructor builds one from an empty JSON object, and JSON output and Parcel
 * writing are left to the base class.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.RecommendWrapper;

import org.json.JSONObject;

public class UnsupportWrapper extends RecommendWrapper {

    public UnsupportWrapper(Parcel in) {
        super(in);
        type = 12;
    }

    public UnsupportWrapper(JSONObject jsonObject) {
        super(jsonObject);
        type = 12;
    }

    public UnsupportWrapper() {
        super(new JSONObject());
        type = 12;
    }

    public static final Parcelable.Creator<UnsupportWrapper> CREATOR = new UnsupportWrapperCreator();

}
