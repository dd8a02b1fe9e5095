/*
 * When a question item becomes visible, passes its position and whatever object the view holds
 * under the exposure_extra_data tag key to the adapter's itemExposureListener, if set. That extra
 * may be null.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.exposurestatis.ExposureListener;
import com.netease.snailread.R;

class QuestionExposureListener implements ExposureListener {

    final QuestionAdapter adapter;

    QuestionExposureListener(QuestionAdapter instance){
        adapter = instance;
    }

    @Override
    public void onExposure(View view, int position) {
        if (adapter.itemExposureListener != null) {
            Object extra = view.getTag(R.id.exposure_extra_data);
            adapter.itemExposureListener.onItemExposure(position, extra);
        }
    }
}
