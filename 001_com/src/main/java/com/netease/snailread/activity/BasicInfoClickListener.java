/*
 * Dispatches clicks from the basic-information popups: the first photo option opens the camera,
 * the second opens the album, both sex options set sexText to the same literal, and any other id,
 * the cancel option included, does nothing further.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;

class BasicInfoClickListener implements View.OnClickListener {
    final UserBasicInformationActivity activity;

    BasicInfoClickListener(UserBasicInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ppw_three_one:
                activity.openCamera();
                break;
            case R.id.ppw_three_two:
                activity.openAlbum();
                break;
            case R.id.ppw_sex_boy:
                activity.sexText.setText("");
                break;
            case R.id.ppw_sex_girl:
                activity.sexText.setText("");
                break;
            default:
                break;
        }
        // Every click, whatever its id, ends by dismissing popupWindow.
        activity.popupWindow.dismiss();
    }
}
