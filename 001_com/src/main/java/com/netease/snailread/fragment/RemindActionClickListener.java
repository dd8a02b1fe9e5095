/*
 * Passes a click on its view straight to the remind fragment's onActionClick and keeps no state.
 */
package com.netease.snailread.fragment;

import android.view.View;

class RemindActionClickListener implements View.OnClickListener {

    final RemindFragment remindFragment;
    RemindActionClickListener(RemindFragment remindFragment) {
        this.remindFragment = remindFragment;
    }

    @Override
    public void onClick(View v) {
        remindFragment.onActionClick();
    }
}
