package com.netease.nim.uikit;

import android.content.Context;

public interface LocationProvider {

    void requestLocation(Context context, Callback callback);

    /**
     * Longitude comes before latitude, the same order as Callback.onSuccess.
     */
    void openMap(Context context, double longitude, double latitude, String address);

    interface Callback {
        /**
         * 回传地址信息
         *
         * @param longitude 经度
         * @param latitude  纬度
         * @param address   地址
         */
        void onSuccess(double longitude, double latitude, String address);
    }
}
