/*
 * Handles clicks in the book list editor's picture popup: the first row starts a camera capture
 * and the second a gallery pick, each for a result under its own request code.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.PhotoFileUtil;

class BookListEditPopupClickListener implements View.OnClickListener {

    final BookListEditActivity activity;

    BookListEditPopupClickListener(BookListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ppw_three_one:
                activity.startActivityForResult(PhotoFileUtil.createCameraIntent(), BookListEditActivity.REQUEST_CODE_CAPTURE);
                break;
            case R.id.ppw_three_two:
                // Only the pick launch is guarded, so a failure to start it is printed and the
                // popup still closes.
                try {
                    activity.startActivityForResult(PhotoFileUtil.createPickIntent(), BookListEditActivity.REQUEST_CODE_PICK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // This runs after every branch, including the cancel row, so any tap dismisses the menu.
        activity.menuPopup.dismiss();
    }
}
