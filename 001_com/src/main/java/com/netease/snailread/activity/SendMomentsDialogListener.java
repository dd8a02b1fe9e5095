/*
 * Handles the choice in the leave-editing popup: position 1 finishes the activity with
 * RESULT_CANCELED, and any other position leaves the editor open.
 */
package com.netease.snailread.activity;

import android.app.Activity;

import com.netease.snailread.view.ThreeItemPopup;

class SendMomentsDialogListener implements ThreeItemPopup.OnItemClickListener {
    SendMomentsDialogListener(SendMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        if (position == 1) {
            // 放弃当前编辑退出
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    final SendMomentsActivity activity;
}
