/*
 * Handles the read-history menu popup: item 1 clears the history and logs its event, and every
 * other position only logs a different event.
 */
package com.netease.snailread.activity;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.ThreeItemPopup;

class ReadHistoryActionListener implements ThreeItemPopup.OnItemClickListener {

    final ReadHistoryActivity activity;

    ReadHistoryActionListener(ReadHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 1:
                activity.clearHistory();
                EventTracker.trackA3_12();
                break;
            default:
                EventTracker.trackA3_13();
                break;
        }
    }
}
