/*
 * Reports a visible read-trend item to the adapter's itemExposureListener with its position and
 * the Integer stored under the exposure_extra_data tag key. Items whose tag is missing or not an
 * Integer are not reported. The third argument is always null.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.exposurestatis.ExposureListener;
import com.netease.snailread.R;

class ReadTrendExposureListener implements ExposureListener {


    final  ReadTrendAdapter adapter;

    ReadTrendExposureListener(ReadTrendAdapter instance){
        adapter = instance;
    }

    @Override
    public void onExposure(View view, int position) {
        if(adapter.itemExposureListener != null){
            Object tag = view.getTag(R.id.exposure_extra_data);
            if(tag instanceof Integer){
                adapter.itemExposureListener.onItemExposure(position, (Integer) tag, null);
            }
        }
    }
}
