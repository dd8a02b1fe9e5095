package com.netease.snailread.activity;

import android.widget.ArrayAdapter;

/** Offers the numbers used before as the phone field's drop-down. */
class ShowHistoryRunnable implements Runnable {
    final MobileLoginStepOneActivity activity;

    ShowHistoryRunnable(MobileLoginStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.historyList == null || activity.historyList.isEmpty()) {
            return;
        }
        activity.phoneInput.setAdapter(new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, activity.historyList));
        activity.phoneInput.setThreshold(1000);
        try {
            activity.phoneInput.showDropDown();
        } catch (RuntimeException ignored) {
            // no window yet
        }
    }
}
