/*
 * Builds a recommendation that holds a group of banner recommendations, from JSON or a parcel, on
 * top of the fields RecommendWrapper handles. Each subclass constructor stamps its own type code
 * after calling super.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.readtrend.BannerRecommendWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerGroupRecommendWrapper extends RecommendWrapper {
    public static final Parcelable.Creator<BannerGroupRecommendWrapper> CREATOR = new BannerGroupRecommendWrapperCreator();
    private List<BannerRecommendWrapper> banners;

    protected BannerGroupRecommendWrapper(JSONObject json) {
        super(json);
        this.type = 14;
        JSONArray bannerArray = json.optJSONArray("banners");
        // A missing "banners" array gives a count of zero and an empty list. An element that is
        // not an object throws JSONException, which is logged and skipped, so the list can end up
        // shorter than the array.
        int count = bannerArray != null ? bannerArray.length() : 0;
        this.banners = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            try {
                this.banners.add(new BannerRecommendWrapper(bannerArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected BannerGroupRecommendWrapper(Parcel in) {
        super(in);
        this.type = 14;
        this.banners = in.createTypedArrayList(BannerRecommendWrapper.CREATOR);
        // A null list written to the parcel reads back as null; the fallback is
        // Collections.emptyList(), which rejects adds.
        if (this.banners == null) {
            this.banners = Collections.emptyList();
        }
    }

    public List<BannerRecommendWrapper> getBanners() {
        return this.banners;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.banners);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
