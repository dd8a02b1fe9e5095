/*
 * Logs a secondary tracking event each time a question list item is reported as exposed. It passes
 * the item's toString value, or an empty string when the item data is null.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.QuestionAdapter;
import com.netease.snailread.analytics.EventTracker;

class QuestionItemListener implements QuestionAdapter.ItemExposureListener {

    final QuestionListActivity activity;

    QuestionItemListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemExposure(int position, Object data) {
        EventTracker.logEventSecondary("", new String[]{data != null ? data.toString() : ""});
    }
}
