/*
 * Click handler for the purchase screen toolbar: the time-detail view opens a popup with the
 * pending and secondary times, and the right-hand text opens the purchase record screen; both
 * clicks log an event.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.view.TradeTimeDetailPopup;

class ReadTimeBuyToolbarClickListener implements View.OnClickListener {

    final ReadTimeBuyActivity activity;

    ReadTimeBuyToolbarClickListener(ReadTimeBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_time_detail:
                // Only one popup exists at a time: while buyView is set, clicks only log, and
                // ReadTimeBuyDetailDismissListener clears it on dismiss.
                if (activity.buyView == null) {
                    activity.buyView = new TradeTimeDetailPopup(activity);
                    activity.buyView.setOnDissmissListener(new ReadTimeBuyDetailDismissListener(this));
                    // Each time stays 0 unless ReadTimeManager reports that part finished; for
                    // example, pending finished and secondary not gives the pair (pending millis,
                    // 0).
                    long pendingTime = 0;
                    long secondaryTime = 0;
                    if (ReadTimeManager.getInstance().isSecondaryFinished()) {
                        secondaryTime = ReadTimeManager.getInstance().getSecondaryMillis();
                    }
                    if (ReadTimeManager.getInstance().isPendingFinished()) {
                        pendingTime = ReadTimeManager.getInstance().getPendingMillis();
                    }
                    activity.buyView.setTimes(pendingTime, secondaryTime);
                    // The popup is anchored to timeDetailView at wrap-content size, with 0 as the
                    // last argument.
                    activity.buyView.show(activity.timeDetailView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                }
                EventTracker.logEvent("", new String[0]);
                break;
            case R.id.tv_right:
                ReadTimeBuyRecordActivity.launch(activity);
                EventTracker.logEvent("", new String[0]);
                break;
            default:
                break;
        }
    }
}
