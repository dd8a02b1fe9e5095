package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.ToastUtils;

/**
 * Hears the read-time messages for the time-out page: once reading time is back (the left time
 * refreshed, or free time claimed) the page closes with RESULT_OK; a failed claim shows its
 * message; new free-time info switches between the free-time block and the buy prompt.
 */
class TimeoutEventListener extends ActivityEventListener {
    final BookTimeoutActivity activity;

    TimeoutEventListener(BookTimeoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload == null) {
            return;
        }
        switch (payload.getType()) {
            case 1:
            case 3:
                if (ReadTimeManager.getInstance().hasRemainingTime()) {
                    activity.finishOk();
                }
                break;
            case 4:
                if (payload.getValue() instanceof String && !TextUtils.isEmpty((String) payload.getValue())) {
                    ToastUtils.showToast((String) payload.getValue());
                }
                break;
            case 5:
                activity.updateFreeTimeState(ReadTimeManager.getInstance().canClaimFreeTime());
                break;
        }
    }
}
