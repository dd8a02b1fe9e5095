package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;

/** The background menu of the user page: take a photo, pick one from the album, or cancel. */
class MainPagePopupClickListener implements View.OnClickListener {
    final MainPagePopupWindow popup;

    MainPagePopupClickListener(MainPagePopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        switch (v.getId()) {
            case R.id.ppw_three_one:
                // the camera intent
                popup.activity.pickAvatarImage();
                break;
            case R.id.ppw_three_two:
                // the album intent
                popup.activity.takePhoto();
                break;
            default:
                break;
        }
    }
}
