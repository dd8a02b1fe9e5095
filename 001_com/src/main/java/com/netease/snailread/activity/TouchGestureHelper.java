package com.netease.snailread.activity;

import android.view.View;

/** a tap on the load-error view asks for the bound accounts again */
class TouchGestureHelper implements View.OnClickListener {

    final AccountManagerActivity activity;

    TouchGestureHelper(AccountManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadErrorView.setVisibility(View.GONE);
        activity.showLoading(true);
        activity.fetchBindState();
    }
}
