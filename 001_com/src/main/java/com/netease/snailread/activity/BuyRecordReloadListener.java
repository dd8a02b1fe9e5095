/*
 * Retry handler: it resets the views through initViews, then requests the first pay-list page with
 * a null url and stores the task id in recordType for BuyRecordPayCallback to match.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.callback.DataRepository;

class BuyRecordReloadListener implements View.OnClickListener {
    BuyRecordReloadListener(ReadTimeBuyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.initViews();
        activity.recordType = DataRepository.getInstance().getPayList(null);
    }

    final ReadTimeBuyRecordActivity activity;
}
