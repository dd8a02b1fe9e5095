package com.netease.snailread.activity;

import android.view.View;

/** the popup's items (password, unbind, cancel); a tap on the load-error view asks for the bound accounts again */
class TouchGestureHelper implements View.OnClickListener {

    final AccountManagerActivity activity;

    TouchGestureHelper(AccountManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.netease.snailread.R.id.ppw_three_one) {
            activity.popupWindow.dismiss();
            activity.changePassword();
            return;
        } else if (v.getId() == com.netease.snailread.R.id.ppw_three_two) {
            if (activity.countBound() > 1) {
                activity.showUnbindDialog();
            } else {
                activity.showUnbindAlert();
            }
            return;
        } else if (v.getId() == com.netease.snailread.R.id.ppw_three_three) {
            activity.popupWindow.dismiss();
            return;
        }
        activity.loadErrorView.setVisibility(View.GONE);
        activity.showLoading(true);
        activity.fetchBindState();
    }
}
