/*
 * Routes clicks from ImageSavePopup: the save row calls the activity's saveImage and then closes
 * the popup, the cancel row only closes it, and other view ids are ignored.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;

class ImageSavePopupClickListener implements android.view.View.OnClickListener {

    final ImageSavePopup popup;

    ImageSavePopupClickListener(ImageSavePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ppw_three_two:
                popup.activity.saveImage();
                popup.dismiss();
                break;
            case R.id.ppw_three_three:
                popup.dismiss();
                break;
        }
    }
}
