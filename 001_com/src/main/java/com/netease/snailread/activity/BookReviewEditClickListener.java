package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.PhotoFileUtil;

/**
 * The image source popup of the review editor: take a photo or pick images. Any tap closes the
 * popup.
 */
class BookReviewEditClickListener implements View.OnClickListener {
    final BookReviewEditActivity activity;

    BookReviewEditClickListener(BookReviewEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ppw_three_one:
                // onActivityResult takes the camera result under request code 4100.
                activity.startActivityForResult(PhotoFileUtil.createCameraIntent(), 4100);
                break;
            case R.id.ppw_three_two:
                try {
                    activity.pickImages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        if (activity.popupMenu != null) {
            activity.popupMenu.dismiss();
        }
    }
}
