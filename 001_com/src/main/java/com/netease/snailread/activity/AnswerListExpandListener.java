/*
 * Expand listener for answer text on the answer list screen. Only expansion does anything: it
 * reports an analytics event every time, whatever saveToRecord holds. The collapse and
 * state-change callbacks are left empty, so they have no effect.
 */
package com.netease.snailread.activity;

import android.widget.TextView;

import com.netease.snailread.analytics.EventTracker;
import com.netease.view.ExpandableTextView;

class AnswerListExpandListener implements ExpandableTextView.OnExpandListener {
    final AnswerListActivity answerListActivity;

    AnswerListExpandListener(AnswerListActivity answerListActivity) {
        this.answerListActivity = answerListActivity;
    }

    @Override public void onExpanded(TextView v, boolean saveToRecord) {
        EventTracker.logEvent("", new String[0]);
    }

    @Override public void onCollapsed(TextView v, boolean saveToRecord) {

    }

    @Override public void onStateChanged(TextView v, boolean expanded) {

    }
}
