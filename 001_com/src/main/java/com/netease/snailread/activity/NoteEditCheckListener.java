/*
 * Logs an EventTracker event each time the attached compound button is toggled, whether it became
 * checked or unchecked.
 */
package com.netease.snailread.activity;

import android.widget.CompoundButton;

import com.netease.snailread.analytics.EventTracker;

class NoteEditCheckListener implements CompoundButton.OnCheckedChangeListener {

    final NoteEditActivity activity;

    NoteEditCheckListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EventTracker.logEvent("", new String[]{});
    }
}
