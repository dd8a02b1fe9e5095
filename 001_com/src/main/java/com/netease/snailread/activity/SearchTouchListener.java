/*
 * Touch handler that logs a search event and closes the activity when the finger lifts.
 */
package com.netease.snailread.activity;

import android.view.MotionEvent;
import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class SearchTouchListener implements View.OnTouchListener {
    SearchTouchListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EventTracker.trackSearch2_1();
            activity.finish();
        }

        // Returning true consumes every touch event, including down and move, so the view's own
        // touch handling never runs.
        return true;
    }

    final SearchActivity activity;
}
