/*
 * Turns a click on its view into a call to the remind fragment's refresh, with no checks or state.
 */
package com.netease.snailread.fragment;

import android.view.View;

class RemindRefreshClickListener implements View.OnClickListener {

    final RemindFragment remindFragment;
    RemindRefreshClickListener(RemindFragment remindFragment) {
        this.remindFragment = remindFragment;
    }

    @Override
    public void onClick(View v) {
        remindFragment.refresh();
    }
}
