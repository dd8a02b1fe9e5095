package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.PhotoFileUtil;

/**
 * Handles the picture source menu of the recommendation editor: take a photo or pick pictures.
 * Tapping any item closes the menu.
 */
class RecommendClickListener implements View.OnClickListener {
    final EditRecommendActivity activity;

    RecommendClickListener(EditRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ppw_three_one:
                activity.startActivityForResult(PhotoFileUtil.createCameraIntent(), EditRecommendActivity.REQ_IMAGE_CAPTURE);
                break;
            case R.id.ppw_three_two:
                activity.pickImages();
                break;
        }
        if (activity.imageMenu != null) {
            activity.imageMenu.dismiss();
        }
    }
}
