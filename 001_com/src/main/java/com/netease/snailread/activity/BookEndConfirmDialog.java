/*
 * Two-button confirmation dialog for the book-end exchange. The left button only dismisses it. The
 * right button passes the activity's current costCoins to doExchange and then dismisses.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.view.CommonDialog;

class BookEndConfirmDialog extends CommonDialog {
    final BookEndActivity activity;

    /**
     * The host is what CommonDialog is built on, while the activity is kept separately to reach
     * doExchange and costCoins.
     */
    BookEndConfirmDialog(BookEndActivity activity, Activity host, int titleRes, String content, int leftRes, int rightRes) {
        super(host, titleRes, content, leftRes, rightRes);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_sr_left) {
            dismiss();
        } else if (v.getId() == R.id.dialog_sr_right) {
            activity.doExchange(activity.costCoins);
            dismiss();
        }
    }
}
