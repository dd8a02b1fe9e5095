/*
 * Applies a choice from the feedback type popup. The clicked position picks an Integer from items,
 * which becomes activity.currentType and sets the type title text.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.analytics.EventTracker;

import java.util.List;

class FeedBackSpinnerItemListener implements AdapterView.OnItemClickListener {

    final FeedBackActivity activity;
    final List items;

    FeedBackSpinnerItemListener(FeedBackActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When items is null or the position is out of range, currentType stays unchanged, but the
        // tracking call and the popup dismissal below still run.
        if (items != null && position < items.size()) {
            activity.currentType = (Integer) items.get(position);
            activity.typeView.setText(activity.getTypeTitleRes(activity.currentType));
        }
        // The value tracked is currentType minus one; for example, type 3 is tracked as 2.
        EventTracker.trackAccountSwitch1_24(activity.currentType - 1);
        if (activity.typePopup != null) {
            activity.typePopup.dismiss();
        }
    }
}
